/*
 * Sets up the app's main screen: three fragments in a ViewPager2 with swiping turned off, linked
 * to a TabLayout whose custom tab views show a text and an icon. TabLayoutMediator builds each tab
 * and gives only the first one the selected look. The tab listener then swaps colour and icon as
 * the selection changes. The three resource arrays and the fragment list are indexed by the same
 * position, so they must keep the same length and order. On destroy, a coupon_show flag is stored
 * as false in MMKV.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.jallaro.community.R
import com.jallaro.community.interfaces.present.MainActivityPresent
import com.jallaro.community.interfaces.view.activity.MainActivityView
import com.jallaro.community.present.activity.MainActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.fragment.HomeFragment
import com.jallaro.community.view.fragment.MyFragment
import com.jallaro.community.view.fragment.PublishFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MainActivity : BasicActivity(),MainActivityView {
    companion object{
        fun startAction(context: Context){
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
    private var mainActivityPresent:MainActivityPresent?=null
    private lateinit var viewPager: ViewPager2
    private lateinit var tablayout:TabLayout
    private lateinit var fragmentList:ArrayList<Fragment>
    private lateinit var tabView: View
    /**
     * Indexed by tab position (0 home, 1 publish, 2 my), matching the order of fragmentList.
     */
    private val tabImageSelectedArray:Array<Int> = arrayOf(R.drawable.image_tab_home_selected,R.drawable.image_tab_publish_selected, R.drawable.image_tab_my_selected)
    private val tabImageUnselectedArray:Array<Int> = arrayOf(R.drawable.image_tab_home_unselected,R.drawable.image_tab_publish_unselected, R.drawable.image_tab_my_unselected)
    private val tabTextArray:Array<Int> = arrayOf(R.string.main_tab_home_text,R.string.main_tab_publish_text, R.string.main_tab_my_text)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_layout)
        viewPager=findViewById(R.id.main_viewpager)
        // A limit of 2 around the current page covers all three pages, so every fragment is
        // created from the start.
        viewPager.offscreenPageLimit=2
        tablayout=findViewById(R.id.main_tab_layout)
        tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_common_layout, null)
        init()
        mainActivityPresent=MainActivityPresentImpl(this,this)
        setBasePresent(mainActivityPresent)
    }

    private fun init(){
        // The adapter returns these same instances from createFragment rather than building new
        // ones on each call.
        fragmentList=ArrayList<Fragment>(3).apply {
            add(HomeFragment())
            add(PublishFragment())
            add(MyFragment())
        }
        var viewPagerAdapter=object :FragmentStateAdapter(this){
            override fun getItemCount(): Int {
               return fragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragmentList.get(position)
            }

        }

        viewPager.adapter=viewPagerAdapter
        TabLayoutMediator(tablayout,viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.customView= LayoutInflater.from(this).inflate(R.layout.tab_item_common_layout,null)
            val textView=tab.customView!!.findViewById<TextView>(R.id.tab_text)
            val imageView=tab.customView!!.findViewById<ImageView>(R.id.tab_image)
            textView.setText(tabTextArray[position])
            // Only position 0 starts with the selected look, which matches currentItem = 0 set at
            // the end of init.
            when(position){
                0->{
                  textView.setTextColor(resources.getColor(R.color.main_home_tab_text_select))
                  imageView.setImageResource(tabImageSelectedArray[position])
                }
                else->{
                    textView.setTextColor(resources.getColor(R.color.main_home_tab_text_normal))
                    imageView.setImageResource(tabImageUnselectedArray[position])
                }
            }
        }).attach()
    // Relies on every tab having the custom view set by the mediator above, and on position
    // indexing the parallel arrays.
    tablayout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val position=tab?.position
            tab?.customView!!.findViewById<TextView>(R.id.tab_text).setTextColor(resources.getColor(R.color.main_home_tab_text_select))
            tab!!.customView!!.findViewById<ImageView>(R.id.tab_image).setImageResource(tabImageSelectedArray[position!!])
        }

        // Called for the tab being left, which returns it to the normal colour and the unselected
        // icon. For example, tapping tab 2 from tab 0 resets tab 0 and then selects tab 2.
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val position=tab?.position
            tab?.customView!!.findViewById<TextView>(R.id.tab_text).setTextColor(resources.getColor(R.color.main_home_tab_text_normal))
            tab!!.customView!!.findViewById<ImageView>(R.id.tab_image).setImageResource(tabImageUnselectedArray[position!!])
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            Log.d("onTabReselected","position:"+tab?.position)
        }
    })
        viewPager.currentItem=0
        // With swiping off, pages change only when a tab is tapped, through the mediator.
        viewPager.isUserInputEnabled=false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy of this activity, so the stored coupon_show value is false after
        // this screen closes.
        Utils.defaultMMKV?.encode("coupon_show",false)
    }

    /**
     * Starts the given activity class with a plain explicit intent and no extras.
     */
    override fun startActivity(clazz: Class<*>) {
        startActivity(Intent(this,clazz))
    }
}
