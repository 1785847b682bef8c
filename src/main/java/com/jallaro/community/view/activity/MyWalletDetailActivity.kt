/*
 * Shows two pages, a wallet fragment and a park-earning fragment, in a swipeable pager with a tab
 * strip above it, plus a back button that closes the screen. onCreate inflates the layout, then
 * initView looks up the pager, tab strip and back button. init then gives the pager its adapter
 * before the mediator links the tabs to the pages, and attach needs that adapter to be set first.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jallaro.community.R
import com.jallaro.community.view.fragment.BasicFragment
import com.jallaro.community.view.fragment.MyParkEarningFragment
import com.jallaro.community.view.fragment.MyWalletFragment
import com.jallaro.community.widget.OnIntervalClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MyWalletDetailActivity : BasicActivity() {

    private lateinit var myWalletDetailVp: ViewPager2
    private lateinit var myWalletDetailVpTl: TabLayout

    /**
     * Matches fragmentsArray by index: the tab at position i takes the string at i, so both arrays
     * must keep the same order and length.
     */
    private val tabArrayText = arrayOf(R.string.my_wallet_text, R.string.my_park_earning)
    /**
     * Both fragment instances are built when the activity is constructed, and createFragment hands
     * back these same objects rather than new ones.
     */
    private val fragmentsArray = arrayOf<BasicFragment>(MyWalletFragment(), MyParkEarningFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet_detail_layout)
        initView()
        init()
    }

    /**
     *  初始化view事件
     */
    private fun initView() {
        myWalletDetailVp = findViewById(R.id.vp_my_wallet_detail)
        myWalletDetailVpTl = findViewById(R.id.tl_my_wallet_detail_indicator)
        findViewById<ImageView>(R.id.iv_my_wallet_detail_back).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    /**
     *  初始化信息
     */
    private fun init() {
        //设置vp相关设置
        myWalletDetailVp.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragmentsArray[position]
            }

            override fun getItemCount(): Int {
                return fragmentsArray.size
            }
        }

        //设置TabLayout和ViewPager2的关联
        val configurationStrategy = object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.setText(tabArrayText[position])
            }
        }
        // Must run after the adapter is set, because the mediator reads the page count from it to
        // make one tab per page, which gives two tabs here.
        TabLayoutMediator(myWalletDetailVpTl, myWalletDetailVp,configurationStrategy).attach()
    }


}
