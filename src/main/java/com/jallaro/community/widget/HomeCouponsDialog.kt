/*
 * Shows a vertical list of TakeCouponsInfo items in a dialog with a transparent window background,
 * a button that opens TakeCouponsActivity and a close icon. The adapter is built over the dialog's
 * own list, so setData fills that list in place and notifies the adapter. This works before or
 * after show, because the adapter exists from construction.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.adapter.HomeCouponsAdapter
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.view.activity.TakeCouponsActivity

/****
 * 首页优惠券展示
 **/
class HomeCouponsDialog(context: Context) : Dialog(context) {

    private val dataList = mutableListOf<TakeCouponsInfo>()
    /**
     * Holds a reference to dataList itself, which is why setData changes the list in place instead
     * of replacing it.
     */
    private val adapter = HomeCouponsAdapter(context, dataList)
    private var dismissIv: ImageView? = null
    private var takeCouponTv: TextView? = null
    private var rv: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_coupons_layout)
        this.window?.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        rv = findViewById<RecyclerView?>(R.id.rv_home_coupons).also {
            it?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        rv?.adapter = adapter
        takeCouponTv = findViewById<TextView?>(R.id.tv_take_coupon).also {
            it?.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(view: View?) {
                    TakeCouponsActivity.startAction(context)
                    this@HomeCouponsDialog.dismiss()
                }
            })
        }
        dismissIv = findViewById<ImageView?>(R.id.iv_home_coupons_dialog_dismiss).also {
            it?.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(view: View?) {
                    // Skips dismissing when the dialog is no longer showing.
                    if (isShowing) {
                        dismiss()
                    }
                }
            })
        }
    }

    /**
     * Copies the given items, so later changes to the caller's list do not reach the adapter; an
     * empty list clears the display.
     */
    fun setData(data: MutableList<TakeCouponsInfo>) {
        dataList.clear()
        dataList.addAll(data)
        adapter.notifyDataSetChanged()
    }

}
