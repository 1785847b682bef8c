/*
 * Shows a vertical list of MyWalletParkEarningTestInfo items through MyWalletParkEarningAdapter.
 * onCreateView caches the RecyclerView, then onActivityCreated fills dataList with ten generated
 * entries and attaches the layout manager and adapter. MyParkEarningFragment calls setType when
 * this page is selected.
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

class MyParkEarningRecyclerViewFragment : BasicFragment(){

    private lateinit var rv: RecyclerView

    // 测试数据
    private val dataList = ArrayList<MyWalletParkEarningTestInfo>()
    private lateinit var myAdapter: MyWalletParkEarningAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_my_wallet_recyclerview_layout, container, false)

        rv = mView.findViewById(R.id.rv_my_wallet_log)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        super.onActivityCreated(savedInstanceState)

        // 初始化testData
        for (i in 0..9) {
            // Even i gives i + 50 and odd i gives i - 50, so the ten values run 50, -49, 52, -47,
            // 54, -45, 56, -43, 58, -41.
            if (i % 2 == 0) {
                dataList.add(MyWalletParkEarningTestInfo(i + 50))
            } else {
                dataList.add(MyWalletParkEarningTestInfo(i - 50))
            }
        }

        myAdapter = MyWalletParkEarningAdapter(dataList, requireContext())

        rv.let {
            // Vertical and not reversed, so the first entry of dataList is at the top.
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.adapter = myAdapter
        }
    }

    /**
     * Receives the Type that MyParkEarningFragment maps from the selected page position and writes
     * it to the log.
     */
    fun setType(type: MyParkEarningFragment.Companion.Type) {
        Log.d("setType", "respType:$type")
    }
}
