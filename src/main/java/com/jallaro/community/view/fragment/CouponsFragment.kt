/*
 * Shows one tab's coupons in a RecyclerView with an empty-state view, and keeps that tab's label
 * in a TabLayout showing the list size. The host calls attachTabLayout with the tab layout and
 * this page's index, then pushes lists through updateData. CouponsAdapter is given the same
 * couponsListData object that updateData clears and refills, so notifyDataSetChanged shows the new
 * contents. Views are found in initFragment from onActivityCreated; until then updateData only
 * stores the data, and its null-safe view calls do nothing. Tapping a coupon opens
 * CouponsDetailUseActivity with the coupon's type and id.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.adapter.CouponsAdapter
import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.view.activity.CouponsDetailUseActivity
import com.google.android.material.tabs.TabLayout

/**
 * 优惠券列表Fragment
 */
class CouponsFragment : BasicFragment() {
    private var mView: View? = null
    private var rv: RecyclerView? = null
    private var adapter: CouponsAdapter? = null
    private var emptyRl: RelativeLayout? = null
    /**
     * Shared by reference with the adapter, so it must be refilled in place rather than replaced.
     */
    private var couponsListData: MutableList<CouponsInfo> = mutableListOf()
    private var tabLayout: TabLayout? = null
    private var tabCount: Int = 0
    private var mPosition = -1 // 全局页面顺序
    /**
     * Indexed by mPosition: 0, 1 and 2 give the unused, used and overdue labels.
     */
    private var tabStringList: List<Int> = mutableListOf(
        R.string.my_coupons_tab_no_use_text,
        R.string.my_coupons_tab_used_text,
        R.string.my_coupons_tab_overdue_text
    )

    companion object {
        @Synchronized
        fun newInstance(): CouponsFragment {
            return CouponsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(
            R.layout.fragment_my_coupons_layout,
            container,
            false)

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initFragment()
    }

    fun attachTabLayout(tabLayout: TabLayout, position: Int) {
        Log.e("attachTabLayout", "length:" + tabLayout.tabCount)
        this.tabLayout = tabLayout
        this.tabCount = tabLayout.tabCount
        mPosition = position
    }

    /**
     * 更新数据
     */
    fun updateData(data: List<CouponsInfo>, position: Int) {
        if (data.isEmpty()) {
            emptyRl?.visibility = View.VISIBLE
            rv?.visibility = View.GONE
        } else {
            emptyRl?.visibility = View.GONE
            rv?.visibility = View.VISIBLE
        }
        couponsListData?.clear()
        couponsListData?.addAll(data)
        adapter?.notifyDataSetChanged()
        // The label changes only when the data is for this page's own position. For example, data
        // for position 1 that reaches the page at 0 refills the list but leaves the label alone.
        if (position == mPosition)
            refreshView(couponsListData.size)
    }

    private fun initFragment() {
        emptyRl = mView?.findViewById(R.id.rl_my_coupons_empty)
        rv = mView?.findViewById(R.id.rv_my_coupons)
        rv?.layoutManager = LinearLayoutManager(requireContext(),
            LinearLayoutManager.VERTICAL, false)

        adapter = CouponsAdapter(requireContext(), couponsListData).apply {
            setAction(object : CouponsAdapter.UseAction {
                override fun click(couponsInfo: CouponsInfo) {
                    CouponsDetailUseActivity.startAction(
                        requireContext(),
                        couponsInfo.type,
                        couponsInfo.couponId
                    )
                }
            })
        }
        rv?.adapter = adapter
    }

    private fun refreshView(size: Int) {
        Log.e("refreshView", size.toString())
        tabLayout?.let {
            // Needs a custom view on the tab that holds a TextView with id tab_text.
            val customView = it.getTabAt(mPosition)?.customView!!
            val tv = customView.findViewById<TextView>(R.id.tab_text)
            // At zero the plain label is shown, so a count shown earlier, e.g. "(3)", goes once the
            // list empties.
            if (size > 0) {
                // For example, three coupons on page 0 give the unused label followed by "(3)".
                tv.text = getString(tabStringList[mPosition]) + "(${size})"
            } else tv.setText(tabStringList[mPosition])
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the count each time the page is shown, so the label matches the current list.
        refreshView(couponsListData.size)
    }
}
