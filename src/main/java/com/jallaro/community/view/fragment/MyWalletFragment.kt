/*
 * Shows a wallet screen as a three-page pager with tabs for total, income and spending, where
 * every page is a MyWalletRecyclerViewFragment. onCreateView only binds the tab strip and pager,
 * and onActivityCreated then sets the adapter, links the tabs and registers a page listener, so
 * the views must exist before that wiring runs. Swiping is turned off, so pages change through the
 * tabs. Each selected page is told which Type it shows through setType.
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

class MyWalletFragment : BasicFragment() {

    companion object {
        enum class Type {
            TOTAL,
            INCOME,
            SPENDING
        }
    }

    private lateinit var myWalletVpTl: TabLayout
    private lateinit var myWalletVp: ViewPager2

    /**
     * Index i labels pager position i, so this array needs at least as many entries as
     * getItemCount returns, and its order must match the Type mapping in onPageSelected.
     */
    private val tabArrayText = arrayOf(
        R.string.my_wallet_rv_total_text,
        R.string.my_wallet_rv_income_text,
        R.string.my_wallet_rv_spending_text
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.fragment_my_wallet_layout, container, false)
        myWalletVpTl = mView.findViewById(R.id.tl_wallet_rv_indicator)
        myWalletVp = mView.findViewById(R.id.vp_wallet_rv)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        myWalletVp.adapter = object : FragmentStateAdapter(this) {
            // This count must not exceed tabArrayText.size, or the mediator reads past the array's
            // end.
            override fun getItemCount(): Int = 3;
            override fun createFragment(position: Int): Fragment {
                // Every position gets the same kind of fragment with no arguments, so a page
                // learns its kind only through setType.
                return MyWalletRecyclerViewFragment()
            }
        }
        // This blocks only swipes. The mediator still calls setCurrentItem when a tab is tapped.
        myWalletVp.isUserInputEnabled = false
        // This has to come after the adapter is set, because attach throws if the pager has no
        // adapter yet.
        TabLayoutMediator(
            myWalletVpTl, myWalletVp
        ) { tab, position ->
            tab.setText(tabArrayText[position])
        }.attach()

        myWalletVp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The selected page is found by the pager's tag "f" + position, which also holds for
                // pages restored after a recreate (those skip createFragment); a page not built yet
                // is skipped.
                (childFragmentManager.findFragmentByTag("f$position") as MyWalletRecyclerViewFragment?)?.setType(
                    when (position) {
                        // For example, tapping the second tab selects position 1, which maps to
                        // INCOME. Any position other than 0 or 1 falls through to SPENDING.
                        0 -> Type.TOTAL
                        1 -> Type.INCOME
                        else -> Type.SPENDING
                    }
                )
            }
        })
    }

}
