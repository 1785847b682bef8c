/*
 * Shows the result of cancelling a parking payment order and picks the image, texts and action
 * button from a cancel type carried in the launching intent. startAction puts the order ID and
 * type under two extra keys, and onCreate and onNewIntent read them back before calling
 * updateCancelUI. The views bound in initView must exist before that call. The action button
 * either goes back to MainActivity or reopens ConfirmOrderActivity for the same order, and then
 * closes this screen.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.enums.OrderCancelType
import com.jallaro.community.widget.OnIntervalClickListener

class CancelOrderActivity : BasicActivity() {
    /**
     * 取消支付对应View
     */
    private lateinit var cancelStateIv: ImageView
    private lateinit var cancelStateTv: TextView
    private lateinit var autoCancelTipTv: TextView
    private lateinit var cancelStateTipTv: TextView
    private lateinit var cancelActionTv: TextView

    /**
     * 停车缴费订单ID
     */
    private var parkOrderId: String? = ""

    /**
     * 订单取消类型
     */
    private var type: Int = OrderCancelType.UNKNOWN.type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_order_layout)
        initView()
        // Both extras are read after initView because updateCancelUI writes into the bound views;
        // a missing type falls back to UNKNOWN, which leaves the layout as inflated.
        parkOrderId = intent.getStringExtra("park_order_id")
        type = intent.getIntExtra("park_order_cancel_type", OrderCancelType.UNKNOWN.type)


        Log.d("CancelOrderActivity", "respType:$type")
        updateCancelUI()
    }

    /**
     * When a running instance receives a new intent, the stored ID and type are replaced and the
     * screen is redrawn, so the button then acts on the latest order.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parkOrderId = intent?.getStringExtra("park_order_id")
        type = intent?.getIntExtra("park_order_cancel_type", OrderCancelType.UNKNOWN.type)!!
        updateCancelUI()
    }

    private fun initView() {
        cancelStateIv = findViewById(R.id.iv_cancel_order_state_image)
        cancelStateTv = findViewById(R.id.tv_cancel_order_state_text)
        autoCancelTipTv = findViewById(R.id.tv_cancel_order_over_time_auto_cancel_tip_text)
        cancelStateTipTv = findViewById(R.id.tv_cancel_order_cancel_tip)
        cancelActionTv = findViewById(R.id.tv_cancel_order_action_text)
        cancelActionTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // The type is read at click time, so it reflects any intent delivered through
                // onNewIntent; USER_CANCEL_IN_15 goes home, while the two later cases reopen the
                // same order for payment.
                if (type == OrderCancelType.USER_CANCEL_IN_15.type) {
                    //15分钟回到首页
                    startActivity(Intent(this@CancelOrderActivity, MainActivity::class.java))
                } else if (type == OrderCancelType.USER_CANCEL_OVER_15.type || type == OrderCancelType.OVER_TIME_CANCEL.type) {
                    //15分钟后取消支付和超时自动取消支付 都是立即支付
                    parkOrderId?.let { ConfirmOrderActivity.startAction(this@CancelOrderActivity, it) }
                }
                // Runs for every type, including UNKNOWN where no screen is started, so a tap
                // always closes this screen.
                finish()
            }
        })
    }

    /**
     * 更新订单取消状态UI
     */
    private fun updateCancelUI() {
        // Each known type sets all five views, so switching type through onNewIntent leaves no
        // value from the previous type; OVER_TIME_CANCEL alone shows the auto-cancel tip and uses
        // the over-time image, but it shares its tip and button text with USER_CANCEL_OVER_15.
        if (type == OrderCancelType.OVER_TIME_CANCEL.type) {
            cancelStateIv.setImageResource(R.drawable.image_over_time)
            cancelStateTv.text = resources.getText(R.string.order_cancel_over_time_auto_cancel_text)
            autoCancelTipTv.visibility = View.VISIBLE
            cancelStateTipTv.text = resources.getText(R.string.order_cancel_order_cancel_over_15_tip_text)
            cancelActionTv.text = resources.getText(R.string.order_cancel_pay_now_text)
        } else if (type == OrderCancelType.USER_CANCEL_IN_15.type) {
            cancelStateIv.setImageResource(R.drawable.image_pay_success_ok)
            cancelStateTv.text = resources.getText(R.string.order_cancel_order_cancel_success_text)
            // INVISIBLE rather than GONE keeps the tip's space in the layout.
            autoCancelTipTv.visibility = View.INVISIBLE
            cancelStateTipTv.text = resources.getText(R.string.order_cancel_order_cancel_in_15_tip_text)
            cancelActionTv.text = resources.getText(R.string.order_cancel_back_to_home_text)
        } else if (type == OrderCancelType.USER_CANCEL_OVER_15.type) {
            cancelStateIv.setImageResource(R.drawable.image_pay_success_ok)
            cancelStateTv.text = resources.getText(R.string.order_cancel_order_cancel_success_text)
            autoCancelTipTv.visibility = View.INVISIBLE
            cancelStateTipTv.text = resources.getText(R.string.order_cancel_order_cancel_over_15_tip_text)
            cancelActionTv.text = resources.getText(R.string.order_cancel_pay_now_text)
        } else if (type == OrderCancelType.UNKNOWN.type) {

        }
    }

    companion object {
        /**
         * These extra keys must match the ones read in onCreate and onNewIntent; orderCancelType
         * is compared against OrderCancelType type values, and any other value behaves like
         * UNKNOWN.
         */
        fun startAction(context: Context, parkOrderId: String, orderCancelType: Int) {
            val intent = Intent(context, CancelOrderActivity::class.java).apply {
                putExtra("park_order_id", parkOrderId)
                putExtra("park_order_cancel_type", orderCancelType)
            }
            context.startActivity(intent)
        }
    }
}
