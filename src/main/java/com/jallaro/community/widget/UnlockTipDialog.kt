package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallaro.community.R

/**
 * Unlock confirmation with a cancel button that closes the dialog. Outside touches are ignored.
 */
class UnlockTipDialog(context: Context) : Dialog(context) {

    private var cancel: TextView? = null
    private var confirm: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_park_unlock_tip_layout)
        setCanceledOnTouchOutside(false)
        cancel = findViewById<TextView>(R.id.customer_cancel)
        cancel?.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                dismiss()
            }
        })
        confirm = findViewById<TextView>(R.id.customer_confirm)
    }

    /**
     * Call this only after the dialog is shown. Before onCreate, confirm is null and the listener
     * is silently dropped.
     */
    fun setConfirmOnClick(onClickListener: View.OnClickListener) {
        confirm?.setOnClickListener(onClickListener)
    }
}
