/*
 * Shows the details of one parking lot, looked up by the "poiId" extra, and lets the user go on to
 * book it. onCreate binds the views, hides the lot-full overlay and asks
 * SaveParkActivityPresentImpl for the lot detail, which comes back through refreshUiView.
 * refreshUiView stores the lot's id, price, time range and expense type in fields. The save button
 * later passes these fields to SaveParkOrderActivity. A lot with no free spaces switches the page
 * to the full overlay and turns off clicks on the save button.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallaro.community.R
import com.jallaro.community.entity.NearParkInfo
import com.jallaro.community.entity.responseentity.ParkDetailInfo
import com.jallaro.community.interfaces.present.SaveParkActivityPresent
import com.jallaro.community.interfaces.view.activity.SaveParkActivityView
import com.jallaro.community.present.activity.SaveParkActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener

class SaveParkActivity : BasicActivity(), SaveParkActivityView {
    private var saveParkActivityPresent: SaveParkActivityPresent? = null

    private var testNearData: ArrayList<NearParkInfo> = ArrayList()

    private var testCount = 3

    /**
     * price, endTime, beginTime, estateId and expenseType are set only in refreshUiView and read
     * only by the save button's click. Until the detail arrives they keep these defaults: 0, empty
     * strings and type 1.
     */
    private var price: Float = 0.toFloat()

    private var endTime = ""
    private var beginTime = ""
    private var estateId = ""
    private lateinit var parkNameTv: TextView
    private lateinit var parkAddressTv: TextView
    private lateinit var parkVisibleCountTv: TextView
    private lateinit var parkPriceTv: TextView
    private lateinit var parkOpenTimeTv: TextView
    private lateinit var parkPayRuleTv: TextView
    private lateinit var parkPayRuleDetailTv: TextView
    private lateinit var parkDetailIv: ImageView
    private lateinit var savePark: TextView
    private var expenseType = 1

    private lateinit var backImage: ImageView
    /**
     * 车位已满时显示的布局
     */
    private lateinit var rlSaveParkFull: RelativeLayout

    /**
     * 附近车位item 布局
     */
    private lateinit var llSaveParkFullNearPark: LinearLayout
    /**
     * 附近车位背景布局
     */
    private lateinit var llSaveParkFullNearParkBgLl: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_save_park_layout)
        initView()
        // Until the detail arrives, the overlay stays hidden and the save button stays clickable.
        hideFullLayout()
        saveParkActivityPresent = SaveParkActivityPresentImpl(this, this)
        this.setBasePresent(saveParkActivityPresent)

        // Needs the "poiId" extra that startAction puts in. If the extra is missing, the !! throws
        // a NullPointerException.
        saveParkActivityPresent?.searchParkDetail(intent.getStringExtra("poiId")!!)
    }

    private fun initView() {
        parkNameTv = findViewById(R.id.tv_save_park_park_info_name)
        parkAddressTv = findViewById(R.id.tv_save_park_park_info_address)
        parkVisibleCountTv = findViewById(R.id.tv_save_park_park_info_num)
        parkPriceTv = findViewById(R.id.tv_save_park_park_price)
        parkOpenTimeTv = findViewById(R.id.tv_save_park_park_open_time_detail)
        parkPayRuleTv = findViewById(R.id.tv_save_park_park_pay_rule)
        parkPayRuleDetailTv = findViewById(R.id.tv_save_park_park_detail_rule_detail)
        parkDetailIv = findViewById(R.id.iv_save_park_park_detail)
        savePark = findViewById(R.id.tv_save_park_save)
        savePark.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Sends whatever refreshUiView last stored, or the field defaults if no detail has
                // arrived yet.
                SaveParkOrderActivity.startAction(this@SaveParkActivity, estateId, price, beginTime, endTime, expenseType = expenseType)
            }

        })

        backImage = findViewById(R.id.iv_save_park_back)
        backImage.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                finish()
            }

        })

        rlSaveParkFull = findViewById(R.id.rl_save_park_full)
        llSaveParkFullNearPark = findViewById(R.id.ll_save_park_full_near_park_info)
        llSaveParkFullNearParkBgLl = findViewById(R.id.ll_save_park_full_near_park)
    }

    private fun showFullLayout() {
        // The button is still visible under the overlay, but it no longer reacts to clicks while
        // the lot is full.
        savePark.isClickable = false
        rlSaveParkFull.visibility = View.VISIBLE

    }

    private fun hideFullLayout() {
        savePark.isClickable = true
        rlSaveParkFull.visibility = View.GONE

    }

    /**
     * Caches the order fields and loads the image before the free-space check, so a full lot still
     * updates both. One drawable serves as Glide's placeholder, its fallback for a null URL and
     * its error image.
     */
    override fun refreshUiView(parkDetailInfo: ParkDetailInfo) {
        estateId = parkDetailInfo.estateId
        price = parkDetailInfo.cost
        endTime = parkDetailInfo.endDate
        beginTime = parkDetailInfo.beginDate
        expenseType = parkDetailInfo.expenseType
        val requestOptions = RequestOptions().placeholder(R.drawable.image_save_park_park_detail).fallback(R.drawable.image_save_park_park_detail).error(R.drawable.image_save_park_park_detail)
        Glide.with(this).load(parkDetailInfo.estateUrl).apply(requestOptions).into(parkDetailIv)

         // A count of 3 shows "3" and fills every field. A count of zero or below shows the
         // overlay and leaves the text views as they were.
         if(parkDetailInfo.parkingConunt > 0){
             hideFullLayout()
            parkNameTv.text = parkDetailInfo.name
            parkAddressTv.text = parkDetailInfo.streetAddress
            parkVisibleCountTv.text = "${parkDetailInfo.parkingConunt}"
            // 1: 月缴, 2: 单次
            if(parkDetailInfo.expenseType == 1){
                parkPayRuleTv.text = getString(R.string.save_park_park_info_pay_rule)
                parkPayRuleDetailTv.text = getString(R.string.save_park_park_pay_rule_detail_text)
            }else if(parkDetailInfo.expenseType == 2){
               parkPayRuleTv.text = getString(R.string.save_park_park_info_pay_rule_one_time)
                parkPayRuleDetailTv.text = String.format(getString(R.string.save_park_park_pay_rule_detail_one_time_two_text),parkDetailInfo.cost)
           }

            parkPriceTv.text = String.format(resources.getString(R.string.app_price_yang_two), parkDetailInfo.cost)
            // The opening time is the two date strings joined by "~", so "08:00" and "20:00"
            // become "08:00~20:00" before they go into the format string.
            parkOpenTimeTv.text = String.format(resources.getString(R.string.save_park_park_open_time_detail_plus), StringBuilder().append(parkDetailInfo.beginDate).append("~").append(parkDetailInfo.endDate))
        }else{
            showFullLayout()
        }

    }

    companion object {
        /**
         * This is the entry point that supplies the "poiId" extra onCreate needs.
         */
        fun startAction(context: Context, parkPoiId: String) {
            val intent = Intent(context, SaveParkActivity::class.java)
            intent.putExtra("poiId", parkPoiId)
            context.startActivity(intent)
        }

    }
}
