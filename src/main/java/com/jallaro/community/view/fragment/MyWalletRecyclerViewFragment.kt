/*
 * Shows a vertical RecyclerView of wallet records. onCreateView binds the list view.
 * onActivityCreated then fills dataList, builds the adapter from it and attaches both to the view.
 * The parent pager calls setType when its page is selected.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.adapter.MyWalletParkEarningAdapter
import com.jallaro.community.entity.MyWalletParkEarningTestInfo

class MyWalletRecyclerViewFragment : BasicFragment() {
    private lateinit var rv: RecyclerView;
    private var dataList = ArrayList<MyWalletParkEarningTestInfo>();
    private lateinit var myAdapter: MyWalletParkEarningAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_my_wallet_recyclerview_layout, container, false);
        rv = mView.findViewById(R.id.rv_my_wallet_log)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Even i adds i + 50 and odd i adds i - 50. So i = 0 gives 50, i = 1 gives -49, and i = 9
        // gives -41, which yields ten entries alternating between positive and negative.
        for (i in 0 until 10) {
            if (i % 2 == 0)
                dataList.add(MyWalletParkEarningTestInfo(i + 50))
            else
                dataList.add(MyWalletParkEarningTestInfo(i - 50))
        }
        // requireContext is safe to call here because the fragment is attached during
        // onActivityCreated.
        myAdapter = MyWalletParkEarningAdapter(dataList, requireContext())
        rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rv.adapter = myAdapter
    }

    /**
     * This only writes the type to the debug log under the tag "setType".
     */
    fun setType(type: MyWalletFragment.Companion.Type) {
        Log.d("setType", "respType:" + type)
    }

}
