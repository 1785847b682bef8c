/*
 * Shows three tabs over a ViewPager2 whose pages are all MyParkEarningRecyclerViewFragment
 * instances, with tab titles taken from tabArrayText by position. Swiping is turned off, so pages
 * change through the tabs that TabLayoutMediator links to the pager. When a page is selected, the
 * callback maps its position to a Type and passes it to that page's setType.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jallaro.community.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MyParkEarningFragment : BasicFragment() {

    private lateinit var myParkEarningVp : ViewPager2
    private lateinit var myParkEarningVpTl : TabLayout

    /**
     * Pages refer to this as MyParkEarningFragment.Companion.Type; the order TOTAL, INCOME,
     * SPENDING matches tabArrayText and the position mapping in onPageSelected.
     */
    companion object{
        enum class Type{
            TOTAL, INCOME, SPENDING
        }
    }

    /**
     * Indexed by tab position, so its size must stay equal to the 3 returned by getItemCount.
     */
    private val tabArrayText = arrayOf(R.string.my_wallet_rv_total_text, R.string.my_wallet_rv_income_text,
            R.string.my_wallet_rv_spending_text)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val mView =  inflater.inflate(R.layout.fragment_my_park_earning_layout, container, false)

        myParkEarningVpTl = mView.findViewById(R.id.tl_my_park_earning_rv_indicator)
        myParkEarningVp = mView.findViewById(R.id.vp_my_park_earning_rv)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // FragmentStateAdapter(this) adds its pages to this fragment's childFragmentManager, which
        // is where onPageSelected looks them up.
        myParkEarningVp.adapter = object : FragmentStateAdapter(this){
            override fun getItemCount(): Int {
                return 3
            }

            override fun createFragment(position: Int): Fragment {
                // Pages get no arguments, so all three start out identical and differ only through
                // setType.
                return MyParkEarningRecyclerViewFragment()
            }
        }
        // Swipes are ignored; tapping a tab still changes the page.
        myParkEarningVp.isUserInputEnabled = false

        TabLayoutMediator(myParkEarningVpTl, myParkEarningVp, object : TabLayoutMediator.TabConfigurationStrategy{
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.setText(tabArrayText[position])
            }
        }).attach()

        // setType reaches the selected page, found by the pager's tag "f" + position (restored
        // pages skip createFragment); a page not built yet is skipped.
        myParkEarningVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                (childFragmentManager.findFragmentByTag("f$position") as MyParkEarningRecyclerViewFragment?)?.setType(
                        when(position){
                            // Position 2, or any higher position, maps to SPENDING.
                            0 -> Type.TOTAL
                            1 -> Type.INCOME
                            else -> Type.SPENDING
                        }
                )
            }
        })
    }
}
