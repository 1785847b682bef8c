package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallaro.community.R

/****
 * 联系客服About 确认询问 dialog
 * */
class CustomerServiceDialog constructor(context: Context) : Dialog(context) {

    private val cancel by lazy {
        findViewById<TextView>(R.id.customer_cancel)
    }
    private val confirm by lazy {
        findViewById<TextView>(R.id.customer_confirm)
    }

    val customerServicePhoneStr: String = "0000-5550100"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_call_customer_service_layout)
        setCanceledOnTouchOutside(false)
        cancel.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                dismiss()
            }
        })

        // Opens the dialer with the number filled in rather than calling, so no call permission is
        // needed.
        confirm.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                context.startActivity(Intent().also {
                    it.action = Intent.ACTION_DIAL
                    it.data = Uri.parse("tel:${customerServicePhoneStr}")
                })
                dismiss()
            }
        })
    }

    /**
     * Looks the view up on each call; the dialog is created first, so this also works before show.
     */
    fun setContent(str: String?) {
        create()
        findViewById<TextView>(R.id.customer_content).text = str
    }

    /**
     * Replaces the dial-and-dismiss listener set in onCreate; the dialog is created first, so a
     * call before show is kept too.
     */
    fun setConfirmOnClick(onClickListener: View.OnClickListener){
        create()
        confirm.setOnClickListener(onClickListener)
    }
}
