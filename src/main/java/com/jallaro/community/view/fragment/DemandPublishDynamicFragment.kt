/*
 * Shows the dynamic list for demand publishing. onCreateView inflates the layout and finds the
 * RecyclerView, and onActivityCreated then runs init. init fills dynamicList and attaches a
 * DemandPublishDynamicAdapter and a vertical LinearLayoutManager. The adapter reads the same list
 * object that the fragment owns.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.adapter.DemandPublishDynamicAdapter
import com.jallaro.community.entity.DemandPublishEntity

class DemandPublishDynamicFragment : BasicFragment() {
    private var mView: View? = null
    private var adapter: DemandPublishDynamicAdapter? = null
    private var rv: RecyclerView? = null
    /**
     * A val, so one list object lasts for the whole fragment instance, across re-created views.
     */
    private val dynamicList: ArrayList<DemandPublishEntity> = ArrayList()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_demand_publish_dynamic_layout, container, false)
        rv = mView?.findViewById(R.id.rv_demand_dynamic)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Returns a new fragment with an empty arguments Bundle, not this instance.
     */
    fun newInstance(): DemandPublishDynamicFragment {
        val args = Bundle()
        val fragment = DemandPublishDynamicFragment()
        fragment.arguments = args
        return fragment
    }

    private fun init() {
        // The list is filled afresh with two empty entries, so a view created again shows two.
        dynamicList.clear()
        dynamicList.add(DemandPublishEntity())
        dynamicList.add(DemandPublishEntity())

        // A new adapter is built on each init, so it is always bound to the list just refilled and
        // to the current view's RecyclerView.
        adapter = DemandPublishDynamicAdapter(requireContext(), dynamicList)
        rv?.adapter = adapter
        rv?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
    }


}
