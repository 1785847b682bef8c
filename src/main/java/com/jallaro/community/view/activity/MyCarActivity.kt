/*
 * Shows the user's car plates in a swipeable list and forwards delete and set-default actions to a
 * presenter. The presenter is created and stored in basePresent before initView wires the views.
 * The plate list is fetched through getMyAllPlate on every onResume and on every pull-to-refresh.
 * Results come back through refreshCarList, which rebuilds the shared list and stops the refresh
 * spinner, while the adapter reports row actions back through deleted and setDefault.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.we.swipe.helper.WeSwipe

import com.jallaro.community.R
import com.jallaro.community.adapter.MyCarInfoAdapter
import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.interfaces.present.MyCarActivityPresent
import com.jallaro.community.interfaces.view.activity.MyCarActivityView
import com.jallaro.community.present.activity.MyCarActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener

class MyCarActivity: BasicActivity() ,
    MyCarActivityView, MyCarInfoAdapter.ActionItemListener {

    private var myCarActivityPresent: MyCarActivityPresent?= null

    private lateinit var myCarRlv: RecyclerView
    private lateinit var srlView: SwipeRefreshLayout
    private lateinit var addCarTv: TextView
    private lateinit var backImage: ImageView

    private lateinit var adapter: MyCarInfoAdapter
    /**
     * This is the same list instance handed to the adapter in initView, so refreshCarList clears
     * and refills it in place instead of reassigning it.
     */
    private val myCarInfo: ArrayList<CarNumberInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_car_layout)

        myCarActivityPresent = MyCarActivityPresentImpl(this,this)
        basePresent = myCarActivityPresent
        initView()
    }

    private fun initView() {
        addCarTv = findViewById(R.id.tv_my_car_add_car)
        addCarTv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                AddCarActivity.startAction(this@MyCarActivity)
            }
        })

        // 初始化list
        myCarRlv = findViewById(R.id.rlv_my_car_data_list)
        myCarRlv.layoutManager = LinearLayoutManager(this)
        adapter = MyCarInfoAdapter(this,myCarInfo)
        myCarRlv.adapter = adapter
        adapter.setActionItemListener(this)
        val weSwipe = WeSwipe.attach(myCarRlv).setType(2)
        // 打开侧滑效果
        weSwipe.setEnable(true)
        // The adapter receives the helper attached to myCarRlv, so both work with one swipe
        // instance.
        adapter.weSwipe = weSwipe

        srlView = findViewById(R.id.srl_my_car_data_refresh)
        srlView.setOnRefreshListener {
            myCarActivityPresent?.getMyAllPlate()
        }

        backImage = findViewById(R.id.iv_my_car_back)
        backImage.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })

    }

    override fun refreshCarList(plateList: ArrayList<CarNumberInfo>?) {
        // A null result (failed request) leaves the previous list on screen; an empty one clears
        // it, so deleting the last car empties the list.
        if(plateList != null){
            myCarInfo.clear()
            // Entries are sorted descending by isDefault before display, so those whose isDefault
            // compares highest come first; the sort is stable, so ties keep the order the
            // presenter delivered.
            myCarInfo.addAll(plateList.sortedByDescending { it.isDefault })
            adapter.notifyDataSetChanged()
        }
        // This runs for null results too, so a failed pull-to-refresh still stops the spinner.
        srlView.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // 数据回填
        myCarActivityPresent?.getMyAllPlate()
    }

    /**
     * The car's id is passed to the presenter unchanged.
     */
    override fun deleted(id: Int) {
        myCarActivityPresent?.deletePlate(id)
    }

    /**
     * Like deleted, this passes the row's id straight to the presenter; this screen rebuilds its
     * list only when a later refreshCarList arrives.
     */
    override fun setDefault(id: Int) {
        myCarActivityPresent?.setPlateDefault(id)
    }
}
