/*
 * Shows a demand-publishing screen with a four-column grid of eight function entries, two fixed
 * rows and a three-page swipeable feed with a matching tab strip. onCreateView inflates the layout
 * and binds the views into lateinit fields. onActivityCreated then runs init, which depends on
 * those bindings to fill the grid, wire the clicks and connect the pager to the tabs. The
 * car-publish row calls ApplyPublishActivity.startAction, while the grid items and the business
 * row show a not-open toast. Tab text switches between a selected and a normal colour as tabs
 * change.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jallaro.community.R
import com.jallaro.community.adapter.DemandPublishAdapter
import com.jallaro.community.entity.DemandPublishFunctionInfo
import com.jallaro.community.view.activity.ApplyPublishActivity
import com.jallaro.community.widget.OnIntervalClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.util.ArrayList

class DemandPublishFragment : BasicFragment() {

    private lateinit var mView: View
    private lateinit var demandRv: RecyclerView
    private lateinit var carPublishRl: RelativeLayout
    private lateinit var businessRl: RelativeLayout

    /**
     * This is the list handed to DemandPublishAdapter, so the adapter and this fragment share one
     * list instance that init clears and refills.
     */
    private val functionList: MutableList<DemandPublishFunctionInfo> = ArrayList()

    private lateinit var demandAdapter: DemandPublishAdapter

    private lateinit var vp: ViewPager2

    private lateinit var tl: TabLayout

    /**
     * These entries only serve as receivers for newInstance in createFragment. Their count of
     * three must match dynamicTitleList and getItemCount.
     */
    private val dynamicFragments: List<DemandPublishDynamicFragment> = mutableListOf(
        DemandPublishDynamicFragment().newInstance(),
        DemandPublishDynamicFragment().newInstance(),
        DemandPublishDynamicFragment().newInstance()
    )

    /**
     * Tab titles by page position, so index 0, 1 and 2 label pages 0, 1 and 2.
     */
    private val dynamicTitleList: List<Int> = mutableListOf(
        R.string.home_demand_publish_dynamic_focus,
        R.string.home_demand_publish_dynamic_recommend,
        R.string.home_demand_publish_dynamic_last)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_demand_publish_layout, container, false)
        demandRv = mView.findViewById(R.id.rv_demand_other_function)
        carPublishRl = mView.findViewById(R.id.rl_publish_item)
        businessRl = mView.findViewById(R.id.rl_business_item)
        vp = mView.findViewById(R.id.vp_dynamic_view)
        tl = mView.findViewById(R.id.tl_dynamic_title)
        return mView
    }

    /**
     * init runs here rather than in onCreateView so that it comes after the view fields are
     * assigned; calling it earlier would read uninitialised lateinit fields and throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Fills functionList afresh with eight fixed entries, so a view created again (e.g. back from the
     * back stack) shows the same eight.
     */
    private fun init() {
        functionList.clear()
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_bs_item, R.string.home_demand_publish_fc_item_bs_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_ls_item, R.string.home_demand_publish_fc_item_ls_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_cs_item, R.string.home_demand_publish_fc_item_cs_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_b_sell_item, R.string.home_demand_publish_fc_item_b_sell_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_h_item, R.string.home_demand_publish_fc_item_h_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_play_drink_item, R.string.home_demand_publish_fc_item_play_drink_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_salon_item, R.string.home_demand_publish_fc_item_salon_content)
        )
        functionList.add(
            DemandPublishFunctionInfo(R.drawable.image_demand_more_item, R.string.home_demand_publish_fc_item_more_content)
        )
        demandAdapter = DemandPublishAdapter(requireContext(), functionList)
        // With four columns, the eight entries lay out as two rows of four.
        demandRv.layoutManager = GridLayoutManager(requireContext(), 4, RecyclerView.VERTICAL, false)
        demandRv.adapter = demandAdapter
        demandAdapter.setClick(object : DemandPublishAdapter.ItemClick {
            override fun click(position: Int) {
                // The position is ignored, so every grid entry gives the same toast.
                showToast(requireContext(), getString(R.string.function_not_open_tip))
            }
        })
        // intervalClick is the method this listener type has subclasses override, and this row's
        // override is the only click here that calls ApplyPublishActivity.startAction.
        carPublishRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                ApplyPublishActivity.startAction(requireContext())
            }

        })
        businessRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                showToast(requireContext(), getString(R.string.function_not_open_tip))
            }

        })
        // Passing this fragment makes it the host for the page fragments the adapter creates.
        vp.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                // The count is fixed at 3 to match both lists; a larger count would make
                // createFragment and the tab strategy index past their ends.
                return 3
            }

            override fun createFragment(position: Int): Fragment {
                // A new page each time: an adapter of a view created again must not get pages an
                // earlier adapter already added.
                return dynamicFragments[position].newInstance()
            }
        }
        val onTabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy{ tab, position ->
            tab.customView = LayoutInflater.from(requireContext()).inflate(R.layout.tab_item_coupons_layout, null)
            val view: View = tab.customView!!
            val tabTv: TextView = view.findViewById(R.id.tab_text)
            tabTv.text = getString(dynamicTitleList[position])
            // Only position 0 is coloured here, because the selection listener is added after
            // attach and so never sees the first selection of tab 0. The other tabs keep the
            // layout's own text colour until they are first unselected.
            when (position) {
                0 -> {
                    tabTv.setTextColor(
                        resources.getColor(
                            R.color.coupons_tab_text_select
                        )
                    )
                }
            }
        }
        // attach makes one tab per page and runs the strategy for each, which needs vp.adapter to
        // be set already, as it is above.
        TabLayoutMediator(tl, vp, onTabConfigurationStrategy).attach()
        tl.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The guard skips tabs without a custom view, so the !! below cannot fail.
                if (tab != null && tab.customView != null) {
                    val view: View = tab.customView!!
                    val tabTv: TextView = view.findViewById(R.id.tab_text)
                    tabTv.setTextColor(
                        resources.getColor(
                            R.color.coupons_tab_text_select
                        )
                    )
                }
            }

            // Switching from tab 0 to tab 2, for example, turns tab 0 to the normal colour here
            // and tab 2 to the select colour in onTabSelected.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null && tab.customView != null) {
                    val view: View = tab.customView!!
                    val tabTv: TextView = view.findViewById(R.id.tab_text)
                    tabTv.setTextColor(
                        resources.getColor(
                            R.color.coupons_tab_text_normal
                        )
                    )
                }

            }

            // Nothing happens on reselection, since the tab already has the select colour.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

}
