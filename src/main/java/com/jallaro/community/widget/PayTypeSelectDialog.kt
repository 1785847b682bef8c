/*
 * A payment-method picker dialog that is pinned to the bottom of the screen and spans its full
 * width. It offers two rows, each paired with a toggle, and keeps exactly one toggle checked once
 * either has been set. On confirm it reports the chosen method's integer code through
 * ConfirmListener. The dialog does not dismiss itself, so the caller decides when to close it.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.jallaro.community.R
import com.jallaro.community.enums.PayType

class PayTypeSelectDialog(context: Context) :
        Dialog(context, R.style.SaveParkSuccessDialog) {

    private lateinit var alipayTypeRl: RelativeLayout
    private lateinit var weixinPayTypeRL: RelativeLayout
    private lateinit var aliPayTb: ToggleButton
    private lateinit var weixinPayTb: ToggleButton
    private lateinit var confirmTv: TextView

    private var confirmListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_pay_type_layout)
        // Zero decor padding plus MATCH_PARENT width lets the layout reach both screen edges, and
        // the transparent background shows only the layout's own drawing.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
            decorView.background = ColorDrawable(Color.TRANSPARENT)
        }
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {
        confirmTv = findViewById(R.id.tv_pay_type_pay_now)
        alipayTypeRl = findViewById(R.id.rl_pay_type_alipay)
        weixinPayTypeRL = findViewById(R.id.rl_pay_type_weixin_pay)
        aliPayTb = findViewById(R.id.iv_pay_type_check_alipay)
        weixinPayTb = findViewById(R.id.iv_pay_type_check_weixin)

        // Tapping a row only ever checks its toggle. Unchecking happens only through the other
        // toggle's listener.
        alipayTypeRl.setOnClickListener {
            aliPayTb.isChecked = true
        }
        weixinPayTypeRL.setOnClickListener {
            weixinPayTb.isChecked = true
        }
        // The two toggles are kept mutually exclusive
        aliPayTb.setOnCheckedChangeListener { _, isChecked ->
            weixinPayTb.isChecked = !isChecked
        }
        weixinPayTb.setOnCheckedChangeListener { _, isChecked ->
            aliPayTb.isChecked = !isChecked
        }
        confirmTv.setOnClickListener {
            // With no listener registered, the confirm tap does nothing and the dialog stays open.
            confirmListener?.let {
                // Any state where Alipay is not checked, including neither toggle checked, yields
                // WEIXIN_PAY.
                val type = when (aliPayTb.isChecked) {
                    true -> PayType.ALIPAY.type
                    else -> PayType.WEIXIN_PAY.type
                }
                it.onConfirmClick(type)
            }
        }
    }

    fun setConfirmListener(_confirmListener: ConfirmListener) {
        confirmListener = _confirmListener
    }

    interface ConfirmListener {
        fun onConfirmClick(type: Int)
    }
}
