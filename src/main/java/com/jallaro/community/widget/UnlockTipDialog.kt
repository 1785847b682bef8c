/*
 * A two-button tip dialog. Cancel dismisses it, while confirm runs whatever click listener the
 * caller supplies.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallaro.community.R

class UnlockTipDialog(context: Context) : Dialog(context) {

    /**
     * These stay null until onCreate runs, which is why the calls on them use safe access.
     */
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
     * The dialog is created first, so a call before show sets the listener too.
     */
    fun setConfirmOnClick(onClickListener: View.OnClickListener) {
        create()
        // The supplied listener is responsible for dismissing the dialog if that is wanted, since
        // confirm has no built-in dismiss.
        confirm?.setOnClickListener(onClickListener)
    }
}
