/*
 * Shows the user's managed parking entries with a fixed image banner, a published-count label and
 * buttons that open the publishing and record screens. searchMyManagePublish is called on every
 * onResume and on pull-to-refresh. Its result arrives in refreshUIView, which switches between the
 * list and a publish prompt layout. Row actions from MyParkManageAdapter either open the edit or
 * lock screens with the row's values, or ask the presenter to change a space's open state through
 * closeOpenPark.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jallaro.community.R
import com.jallaro.community.adapter.BannerAdapter
import com.jallaro.community.adapter.MyParkManageAdapter
import com.jallaro.community.entity.BannerDataBean
import com.jallaro.community.entity.responseentity.MyParkManage
import com.jallaro.community.enums.Enums
import com.jallaro.community.interfaces.present.MyParkManageActivityPresent
import com.jallaro.community.interfaces.view.activity.MyParkManageActivityView
import com.jallaro.community.present.activity.MyParkManageActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class MyParkManageActivity : BasicActivity() ,
    MyParkManageActivityView {
    private var myParkManageActivityPresent: MyParkManageActivityPresent? = null

    private lateinit var pmAdapter: MyParkManageAdapter
    private lateinit var srl: SwipeRefreshLayout
    private lateinit var banner: Banner<BannerDataBean, BannerAdapter>

    private val indicators = ArrayList<ImageView>()
    /**
     * Shared with pmAdapter and changed in place by refreshUIView; it stays empty until the first
     * non-empty result arrives.
     */
    private val dataList: MutableList<MyParkManage> = ArrayList()
    /**
     * The banner content is two local drawables, and nothing replaces it at runtime.
     */
    private val bannerList: List<BannerDataBean> = listOf(
        BannerDataBean(R.drawable.image_publish_vp_1),
        BannerDataBean(R.drawable.image_publish_vp_2)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_park_manage_layout)

        // init runs before the presenter is assigned, so a refresh gesture or toggle in that
        // window reaches a null presenter and the ?. call does nothing.
        init()
        myParkManageActivityPresent = MyParkManageActivityPresentImpl(this,this)
        basePresent = myParkManageActivityPresent
    }



    private fun init() {
        pmAdapter = MyParkManageAdapter(
            dataList,
            this
        )

        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.rv_my_park_manage_list).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_my_park_manage_list).adapter = pmAdapter
        pmAdapter.setActionClick(object : MyParkManageAdapter.OnActionClick{
            override fun editRentTime(startTimeStr: String, endTimeStr: String, repeatDateStr: String,placeIdStr: String) {
                EditParkOpenStateActivity.actionStart(this@MyParkManageActivity,startTimeStr,endTimeStr,repeatDateStr,placeIdStr)
            }

            override fun repeatToggle(isOpen: Boolean, placeId: String) {
                // A false isOpen sends the CLOSE state for placeId and a true one sends OPEN; the
                // list itself changes only when a later refreshUIView arrives.
                myParkManageActivityPresent?.closeOpenPark(placeId, if(!isOpen) Enums.MyParkManageOpenState.CLOSE.state else Enums.MyParkManageOpenState.OPEN.state)
            }

            override fun downLock(lockId: String) {
                DownLockActivity.startAction(this@MyParkManageActivity,lockId)
            }

        })
        srl = findViewById(R.id.srl_my_park_manage_refresh)

        srl.setOnRefreshListener {
            myParkManageActivityPresent?.searchMyManagePublish()
        }

        // dataList is still empty here, so the label is first formatted with a count of 0 until
        // refreshUIView rewrites it.
        findViewById<TextView>(R.id.tv_my_park_manage_published_text).text =
            String.format(resources.getString(R.string.my_park_manage_published_text),
                dataList.size
            )

        banner = findViewById(R.id.bn_my_park_manege_banner)
        val bannerAdapter = BannerAdapter(bannerList,this)
        // This ties the banner to this activity's lifecycle before the adapter and indicator are
        // set.
        banner.addBannerLifecycleObserver(this)
        banner.setAdapter(bannerAdapter)
        banner.setIndicator(CircleIndicator(this))

        findViewById<TextView>(R.id.tv_my_park_manage_publish).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                ApplyPublishActivity.startAction(this@MyParkManageActivity)
            }
        })
        // This second button opens the same ApplyPublishActivity as the one above, which
        // refreshUIView hides whenever it gets no data.
        findViewById<TextView>(R.id.tv_publish_park_publish_btn).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                ApplyPublishActivity.startAction(this@MyParkManageActivity)
            }
        })

        // Unlike the other buttons here, which use OnIntervalClickListener, this one uses a plain
        // click listener.
        findViewById<TextView>(R.id.tv_my_park_manage).setOnClickListener{
            PublishRecordActivity.startAction(this@MyParkManageActivity)
        }

        findViewById<ImageView>(R.id.iv_my_park_manage_back).setOnClickListener(  object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }

        })

    }

    override fun refreshUIView(mDataList: List<MyParkManage>?) {
        // Null and empty results both take the else branch, so either one shows the publish
        // prompt.
        if(!mDataList.isNullOrEmpty()){
            findViewById<SwipeRefreshLayout>(R.id.srl_my_park_manage_refresh).visibility = View.VISIBLE
            dataList.clear()
            dataList.addAll(mDataList)
            pmAdapter.notifyDataSetChanged()
            // With data present the publish layout is hidden; a later empty result shows it again.
            findViewById<RelativeLayout>(R.id.rl_my_park_manage_park_publish_layout).visibility = View.GONE
            // The label shows the result size; for example, three entries format the string with
            // 3.
            findViewById<TextView>(R.id.tv_my_park_manage_published_text).text =
                String.format(resources.getString(R.string.my_park_manage_published_text),
                    mDataList.size
                )
            findViewById<TextView>(R.id.tv_my_park_manage_publish).visibility = View.VISIBLE
        }else{
            // The else branch leaves dataList and the adapter untouched and only hides the list,
            // and INVISIBLE keeps the list's layout space while the prompt is shown.
            findViewById<SwipeRefreshLayout>(R.id.srl_my_park_manage_refresh).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rl_my_park_manage_park_publish_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_my_park_manage_published_text).text =
                resources.getText(R.string.publish_park_publish_process)
           findViewById<TextView>(R.id.tv_my_park_manage_publish).visibility = View.GONE
        }
        // This runs on both branches, so the spinner stops whatever the result.
        srl.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // The list is queried again on every resume, so returning from the publish, edit or lock
        // screens reloads it.
        myParkManageActivityPresent?.searchMyManagePublish()
    }
}
