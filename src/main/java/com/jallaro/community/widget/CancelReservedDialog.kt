/*
 * Shows a prompt whose title, body and confirm texts come from string resource ids given to the
 * constructor, with defaults. onCreate inflates the layout, makes the window background
 * transparent, blocks cancelling by touching outside, and then binds the texts and clicks. The
 * confirm button only forwards to the ConfirmListener, while the close icon dismisses the dialog.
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
import com.jallaro.community.R

/***
 * 游客停车取消预定提示
 * */
class CancelReservedDialog(
    context: Context,
    private val titleStrId: Int = R.string.order_detail_park_info_park_dialog_cancel_title_text,
    private val contentStrId: Int = R.string.order_detail_park_info_park_dialog_cancel_content_text,
    private val confirmStrId: Int = R.string.order_detail_park_info_park_dialog_cancel_confirm_text,
) : Dialog(context, R.style.SaveParkSuccessDialog) {
    /**
     * Read at click time, so it can be set before or after show; while it is null, confirm clicks
     * do nothing.
     */
    private var confirmListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_save_park_cancel_layout)
        this.window?.also {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.tv_save_park_cancel_title)?.text = context.getString(this.titleStrId)
        findViewById<TextView>(R.id.tv_save_park_cancel_content)?.text = context.getString(this.contentStrId)
        findViewById<TextView>(R.id.tv_save_park_cancel_confirm_btn)?.text = context.getString(confirmStrId)
        // Confirm leaves the dialog open, so the listener must dismiss it if needed.
        findViewById<TextView>(R.id.tv_save_park_cancel_confirm_btn).setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                confirmListener?.onConfirmClick()
            }
        })
        findViewById<ImageView>(R.id.iv_save_park_cancel_btn).setOnClickListener { this.dismiss() }
    }

    fun setConfirmListener(_confirmListener: ConfirmListener) {
        this.confirmListener = _confirmListener
    }

    interface ConfirmListener {
        fun onConfirmClick()
    }

}
