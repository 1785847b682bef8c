/*
 * A non-cancellable success dialog that displays the park number given at construction and
 * forwards its button tap to ConfirmListener. It shares its layout and style with the
 * publish-success dialog but also fills in the number text view.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.jallaro.community.R

class SaveParkOrderSuccessDialog(context: Context, private val parkNum: String) :
        Dialog(context, R.style.SaveParkSuccessDialog) {

    private var confirmListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_save_park_success_layout)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        val confirm =
            findViewById<TextView>(R.id.tv_dialog_save_park_success_park)
        // This local shadows the constructor property, so the next line needs this.parkNum to
        // reach the string.
        val parkNum =
            findViewById<TextView>(R.id.tv_dialog_save_park_success_park_num)
        parkNum.text = this.parkNum
        // Closing is left to the listener. A missing listener makes the tap a no-op.
        confirm.setOnClickListener { confirmListener?.onConfirmClick() }
    }

    fun setConfirmListener(_confirmListener: ConfirmListener) {
        confirmListener = _confirmListener
    }

    interface ConfirmListener {
        fun onConfirmClick()
    }
}
