/*
 * Shows a vertical list of shop coupons that the user can take or use, with the presenter doing
 * the loading and taking. onCreate builds the presenter and wires the list. onResume asks the
 * presenter to query coupons, and the presenter answers through notifyAdapter or emptyRefresh,
 * which refresh the adapter. Taking a coupon goes back to the presenter by id, while using one
 * opens CouponsDetailUseActivity with the coupon's type and id.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.adapter.TakeCouponsAdapter
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.interfaces.present.TakeCouponsActivityPresent
import com.jallaro.community.interfaces.view.activity.TakeCouponsActivityView
import com.jallaro.community.present.activity.TakeCouponsActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener

class TakeCouponsActivity : BasicActivity(), TakeCouponsActivityView {

    companion object {
        fun startAction(context: Context) {
            val intent = Intent(context, TakeCouponsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Nullable, so the list setup in initView is skipped if the layout lacks this view.
     */
    private var takeCouponsRv: RecyclerView? = null
    /**
     * This is the list handed to the adapter in initView; it is changed in place and never
     * reassigned.
     */
    private val couponsList: MutableList<TakeCouponsInfo> = mutableListOf()
    private lateinit var tcPresent: TakeCouponsActivityPresent

    private lateinit var tcAdapter: TakeCouponsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_coupons_layout)
        // The presenter is created before initView, so the adapter callbacks and onResume can rely
        // on tcPresent being initialized.
        tcPresent = TakeCouponsActivityPresentImpl(this, this)
        setBasePresent(tcPresent)
        initView()
    }

    private fun initView() {
        takeCouponsRv = findViewById(R.id.rv_take_coupons)
        tcAdapter = TakeCouponsAdapter(this, couponsList)
        takeCouponsRv?.let {
            it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            it.adapter = tcAdapter
            tcAdapter.setAction(object : TakeCouponsAdapter.Action {
                override fun take(id: String) {
                    Log.e("TakeCoupons", "take:$id")
                    tcPresent.takeCoupons(id)
                }

                override fun use(id: String, type: Int) {
                    Log.e("UseCoupons", "use:$id  type:$type")
                    CouponsDetailUseActivity.startAction(this@TakeCouponsActivity, type, id)
                }

            })
        }

        findViewById<ImageView>(R.id.iv_take_coupons_back).setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the use screen reloads the coupons.
        tcPresent.queryShopCoupons()
    }

    override fun notifyAdapter(data: ArrayList<TakeCouponsInfo>) {
        // Contents are replaced in place, keeping the same list object that was given to the
        // adapter in initView.
        couponsList.clear()
        couponsList.addAll(data)
        tcAdapter.notifyDataSetChanged()
    }

    override fun emptyRefresh() {
        // Redraws without touching couponsList, so any coupons already in it stay on screen.
        tcAdapter.notifyDataSetChanged()
    }

}
