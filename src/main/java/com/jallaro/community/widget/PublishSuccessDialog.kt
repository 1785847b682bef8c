/*
 * A non-cancellable confirmation dialog that reuses the parking-success layout with a transparent
 * window background. It forwards its single button tap to ConfirmListener and leaves closing the
 * dialog to the listener.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.jallaro.community.R

class PublishSuccessDialog(context: Context) : Dialog(context, R.style.SaveParkSuccessDialog) {

    private var confirmListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_save_park_success_layout)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Outside touches are ignored. The back key can still cancel the dialog, because
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        val confirm =
                findViewById<TextView>(R.id.tv_dialog_save_park_success_park)
        // If no listener is set, the tap is ignored and the dialog remains visible.
        confirm.setOnClickListener { confirmListener?.onConfirmClick() }
    }

    fun setConfirmListener(_confirmListener: ConfirmListener) {
        confirmListener = _confirmListener
    }

    interface ConfirmListener {
        fun onConfirmClick()
    }
}
