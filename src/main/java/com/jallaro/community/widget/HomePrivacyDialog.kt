/*
 * Shows a privacy-consent dialog that cannot be cancelled by touching outside. It reports taps on
 * the refuse and agree buttons to a PrivacyClickListener and does not dismiss itself. In onCreate
 * it inflates the layout and wires both buttons through OnIntervalClickListener. It then turns two
 * fixed ranges of the content string into links that open PrivacyActivity with 1 or 0.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.view.activity.PrivacyActivity

/**
 *  App首页展示的隐私政策 Dialog 弹窗
 */
class HomePrivacyDialog(context: Context) : Dialog(context) {
    private lateinit var refusedTv: TextView
    private lateinit var agreeTv: TextView
    private lateinit var contentTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_privacy_layout)
        setCanceledOnTouchOutside(false)
        refusedTv = findViewById<TextView>(R.id.tv_home_privacy_refused)
        agreeTv = findViewById<TextView>(R.id.tv_home_privacy_agree)
        refusedTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                privacyClick?.onRefused()
            }

        })
        agreeTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                privacyClick?.onConfirm()
            }

        })
        contentTv = findViewById<TextView>(R.id.tv_home_privacy_content)
        contentTv.also { tv -> ruleTV(context,tv) }
    }

    private fun ruleTV(context: Context, tv: TextView) {
        val sb =
            SpannableStringBuilder(context.getString(R.string.home_privacy_dialog_content))

        val serviceSpan = object :ClickableSpan(){
            override fun onClick(widget: View) {
                PrivacyActivity.startAction(context,1)
            }

        }
        val privacySpan = object :ClickableSpan(){
            override fun onClick(widget: View) {
                PrivacyActivity.startAction(context,0)
            }

        }
        // The ranges are fixed character offsets into the resource text, so the text must be at
        // least 83 characters long or setSpan throws. Each span covers six characters, with the
        // end excluded.
        sb.setSpan(serviceSpan, 70, 76, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(privacySpan, 77, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(sb, TextView.BufferType.SPANNABLE)
    }

    interface PrivacyClickListener {
        fun onRefused()
        fun onConfirm()
    }

    /**
     * Read only when a button is tapped, so it may be set before or after show; if it is unset,
     * taps do nothing.
     */
    private var privacyClick: PrivacyClickListener? = null

    fun setPrivacyClick(click: PrivacyClickListener) {
        this.privacyClick = click
    }

}
