/*
 * Shows the user's coupons in three swipeable pages, one per coupon state, under a tab strip.
 * onCreate binds the pager and tabs, creates the presenter and calls init. init reuses any pages
 * the fragment manager restored, wires the adapter, the tab mediator and the tab listeners, and
 * sets up the two buttons. Each onResume asks the presenter for the coupon list. The result comes
 * back through updateAllData, which splits the list by state and hands each part to its page
 * together with the selected tab position.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jallaro.community.R
import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.interfaces.present.CouponsActivityPresent
import com.jallaro.community.interfaces.view.activity.CouponsActivityView
import com.jallaro.community.present.activity.CouponsActivityPresentImpl
import com.jallaro.community.view.fragment.CouponsFragment
import com.jallaro.community.widget.OnIntervalClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class CouponsActivity : BasicActivity(), CouponsActivityView {
    private var couponsActivityPresent: CouponsActivityPresent? = null

    private lateinit var viewPager: ViewPager2
    private lateinit var tablayout: TabLayout

    private lateinit var takeCouponTv: TextView
    private lateinit var backIv: ImageView

    /**
     * Tab titles in page order; index i here, index i in fragmentList and state i + 1 in
     * updateAllData all refer to the same page.
     */
    private var tabStringList: MutableList<Int> = mutableListOf(R.string.my_coupons_tab_no_use_text, R.string.my_coupons_tab_used_text,
        R.string.my_coupons_tab_overdue_text)
    /**
     * Pages are built up front so updateAllData can reach them before the pager asks for them;
     * init may replace entries with restored instances.
     */
    private var fragmentList: MutableList<CouponsFragment> = mutableListOf(CouponsFragment.newInstance(), CouponsFragment.newInstance()
        , CouponsFragment.newInstance())
    /**
     * Updated by onTabSelected and passed to every page on each data update.
     */
    private var selectPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coupons_layout)

        viewPager = findViewById(R.id.vp_my_coupons)
        // With three pages, a limit of 2 on each side keeps every created page attached, so each
        // one can receive data pushed by updateAllData.
        viewPager.offscreenPageLimit = 2

        tablayout = findViewById(R.id.tl_my_coupons_top_tab)

        couponsActivityPresent = CouponsActivityPresentImpl(this, this)
        setBasePresent(couponsActivityPresent)

        init()
    }

    private fun init() {
        // After a recreate the pager restores its own pages (tagged "f" + position) without calling
        // createFragment, so those take the places of the pre-built ones.
        for (i in fragmentList.indices) {
            (supportFragmentManager.findFragmentByTag("f$i") as CouponsFragment?)?.let {
                it.attachTabLayout(tablayout, i)
                fragmentList[i] = it
            }
        }
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                // Fixed at 3 to match tabStringList and fragmentList.
                return 3
            }

            override fun createFragment(position: Int): Fragment {
                // Each page gets its tab and position before the pager shows it; restored pages
                // received the same call in the loop above.
                fragmentList[position].attachTabLayout(tablayout, position)
                return fragmentList[position]
            }
        }
        val strategy = object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // A custom view lets the listener below recolour the tab text; only tab 0 starts
                // in the selected colour, matching the first page set by setCurrentItem(0).
                tab.customView = LayoutInflater.from(this@CouponsActivity).inflate(R.layout.tab_item_coupons_layout, null)
                val tabTv: TextView = tab.customView!!.findViewById(R.id.tab_text)
                tabTv.setText(tabStringList[position])
                when (position) {
                    0 -> {
                        tabTv.setTextColor(resources.getColor(R.color.coupons_tab_text_select))
                    }
                    else -> Unit
                }
            }
        }
        TabLayoutMediator(tablayout, viewPager, strategy).attach()
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabTv: TextView = tab?.customView!!.findViewById(R.id.tab_text)
                tabTv.setTextColor(resources.getColor(R.color.coupons_tab_text_select))
                // Stored for the next updateAllData call.
                selectPosition = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    val tabTv: TextView = tab.customView!!.findViewById(R.id.tab_text)
                    // On unselect the text is reset to the plain title from tabStringList,
                    // replacing anything else written there.
                    tabTv.setText(tabStringList[tab.position])
                    tabTv.setTextColor(resources.getColor(R.color.coupons_tab_text_normal))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        // Opens on the first page without a scroll animation.
        viewPager.setCurrentItem(0, false)

        takeCouponTv = findViewById(R.id.tv_my_coupons_take_coupons)
        takeCouponTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                TakeCouponsActivity.startAction(this@CouponsActivity)
            }
        })

        backIv = findViewById(R.id.iv_my_coupons_back)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again each time the screen returns to the foreground, for example
        // after TakeCouponsActivity closes.
        couponsActivityPresent?.queryMyCoupons()
    }

    override fun updateAllData(dataList: ArrayList<CouponsInfo>?) {
        if (!dataList.isNullOrEmpty()) {
            for (i in fragmentList.indices) {
                // Coupon state is 1-based: page 0 gets state 1, page 1 gets state 2 and page 2
                // gets state 3, so a coupon with state 2 appears only on the used page, and any
                // state outside 1 to 3 appears on no page.
                fragmentList[i].updateData(dataList.filter { it.state == (i + 1) }.toMutableList(), selectPosition)
            }
            return
        }
        // A null or empty list clears all three pages, and the selected tab drops its count.
        for (i in fragmentList.indices) {
            fragmentList[i].updateData(arrayListOf(), selectPosition)
        }
    }

    companion object {
        /**
         * 发起优惠券界面
         */
        fun startAction(context: Context) {
            val intent = Intent(context, CouponsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
