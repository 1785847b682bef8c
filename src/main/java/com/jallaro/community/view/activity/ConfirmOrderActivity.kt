/*
 * Shows one parking order and lets the user pay for it, switching the screen between an unpaid
 * "confirm order" layout and a paid "order detail" layout. The order id comes from the
 * "park_order_id" extra. Each resume asks the presenter to query that order, and the presenter
 * answers through refreshUIView, which fills every field and then calls updatePayInfo to pick the
 * layout. The payType field links a confirmed payment choice to the next refresh, so that refresh
 * opens PayResultActivity once with success or failure and then clears the pending state.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.enums.PayType
import com.jallaro.community.interfaces.present.ConfirmOrderActivityPresent
import com.jallaro.community.interfaces.view.activity.ConfirmOrderActivityView
import com.jallaro.community.present.activity.ConfirmOrderActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.OnIntervalClickListener
import com.jallaro.community.widget.PayTypeSelectDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ConfirmOrderActivity : BasicActivity(), ConfirmOrderActivityView {
    /**
     * Created in onCreate after the views are bound and also handed to the base class's
     * basePresent; it stays null before that, which is why calls go through ?.
     */
    private var confirmOrderActivityPresent: ConfirmOrderActivityPresent? = null
    private lateinit var goPayTv: TextView
    private lateinit var titleTv: TextView

    private lateinit var parkTotalTimeTv: TextView
    private lateinit var parkStartTimeTv: TextView
    private lateinit var parkOverTimeTv: TextView
    private lateinit var parkEndTimeTv: TextView
    private lateinit var parkPlaceNumberTv: TextView
    private lateinit var parkLockNumberTv: TextView
    private lateinit var plateNumberTv: TextView
    private lateinit var parkAddressTv: TextView

    private lateinit var payOrderIdTv: TextView
    private lateinit var payOrderCreateTimeTv: TextView
    private lateinit var payOrderTotalCostTv: TextView

    private lateinit var payOrderPayRuleTv: TextView
    private lateinit var payOrderNormalPayRuleTv: TextView
    private lateinit var payOrderOverTimePayRuleTv: TextView

    private lateinit var normalCostTv: TextView
    private lateinit var overTimeCostTv: TextView
    private lateinit var totalCostTv: TextView

    private lateinit var parkOrderPayTypeText: TextView
    private lateinit var parkOrderPayType: TextView
    private lateinit var parkOrderPayTimeText: TextView
    private lateinit var parkOrderPayTime: TextView

    private lateinit var goPayRL: RelativeLayout
    private lateinit var refundLl: LinearLayout
    private lateinit var customer: LinearLayout

    /**
     * May become null if the launching intent has no "park_order_id" extra, and the pay handler's
     * !! would then throw.
     */
    private var parkId: String? = ""
    /**
     * Holds the total from the most recent refreshUIView.
     */
    private var total = 0.00f
    /**
     * Is -1 when no payment is pending; otherwise it holds the PayType code chosen in the dialog
     * until updatePayInfo reports the outcome and resets it.
     */
    private var payType = -1

    companion object {
        /**
         * Is the entry point other screens use; the order id travels under the same extra key that
         * onCreate and onNewIntent read.
         */
        fun startAction(context: Context, orderId: String) {
            val intent = Intent(context, ConfirmOrderActivity::class.java)
            intent.putExtra("park_order_id", orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order_layout)
        initView()
        // Is read after initView, which is fine because the click handlers read parkId only when
        // clicked.
        parkId = intent.getStringExtra("park_order_id")
        confirmOrderActivityPresent = ConfirmOrderActivityPresentImpl(this, this)
        basePresent = confirmOrderActivityPresent
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only swaps the id here; onResume, which Android runs after onNewIntent when the activity
        // returns to the front, does the re-query.
        parkId = intent?.getStringExtra("park_order_id")
    }

    override fun onResume() {
        super.onResume()
        // Skips the re-query while an Alipay payment is pending; in every other case, including
        // the first resume after onCreate, it fetches the order again, and that fetch can end a
        // pending WeChat payment.
        if (payType != PayType.ALIPAY.type) {
            confirmOrderActivityPresent?.searchPayOrder(parkId)
        }
    }

    private fun initView() {
        goPayTv = findViewById(R.id.tv_confirm_order_go_to_pay)
        goPayTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                val dialog = PayTypeSelectDialog(this@ConfirmOrderActivity)
                dialog.setConfirmListener(object : PayTypeSelectDialog.ConfirmListener {
                    override fun onConfirmClick(type: Int) {
                        // Records the choice before paying so the next refresh knows a result
                        // screen is due.
                        payType = type
                        if (type == PayType.WEIXIN_PAY.type) {
                            // For WeChat the order id is stored through Utils before the pay
                            // request starts.
                            Utils.setPayOrderId(parkId!!)
                        }
                        confirmOrderActivityPresent?.pay(type, parkId!!)
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
        titleTv = findViewById(R.id.tv_confirm_order_title)
        parkTotalTimeTv = findViewById(R.id.tv_confirm_order_park_total_time)
        parkStartTimeTv = findViewById(R.id.tv_confirm_order_order_detail_start_time)
        parkOverTimeTv = findViewById(R.id.tv_confirm_order_order_detail_over_time)
        parkEndTimeTv = findViewById(R.id.tv_confirm_order_order_detail_end_time)
        parkPlaceNumberTv = findViewById(R.id.tv_confirm_order_park_num)
        parkLockNumberTv = findViewById(R.id.tv_confirm_order_lock_num)
        plateNumberTv = findViewById(R.id.tv_confirm_order_car_num)
        parkAddressTv = findViewById(R.id.tv_confirm_order_park_address)

        normalCostTv = findViewById(R.id.tv_confirm_order_normal_pay_cost)
        overTimeCostTv = findViewById(R.id.tv_confirm_order_over_time_pay_cost)
        totalCostTv = findViewById(R.id.tv_confirm_order_total_pay)

        payOrderIdTv = findViewById(R.id.tv_order_detail_order_info_id_content)
        payOrderCreateTimeTv = findViewById(R.id.tv_order_detail_order_info_create_time_content)
        payOrderTotalCostTv = findViewById(R.id.tv_confirm_order_all_pay_money)

        payOrderPayRuleTv = findViewById(R.id.tv_confirm_order_pay_rule_content)
        payOrderNormalPayRuleTv = findViewById(R.id.tv_confirm_order_normal_pay_content)
        payOrderOverTimePayRuleTv = findViewById(R.id.tv_confirm_order_over_time_pay_content)

        parkOrderPayTypeText = findViewById(R.id.tv_order_detail_order_info_pay_type_text)
        parkOrderPayType = findViewById(R.id.tv_order_detail_order_info_pay_type)
        parkOrderPayTimeText = findViewById(R.id.tv_order_detail_order_info_pay_time_text)
        parkOrderPayTime = findViewById(R.id.tv_order_detail_order_info_pay_time)

        goPayRL = findViewById(R.id.rl_confirm_order_pay)
        refundLl = findViewById(R.id.ll_confirm_order_refund)

        customer = findViewById(R.id.ll_confirm_order_contact_customer)
        customer.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                CustomerServiceDialog(this@ConfirmOrderActivity).show()
            }
        })

        val backIv = findViewById<ImageView>(R.id.iv_confirm_order_back)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                this@ConfirmOrderActivity.onBackPressed()
            }
        })
    }

    /**
     * Treats the order as paid only when payChannel is non-empty and payDate is non-zero. The
     * formatted payTime is never empty, so that part of the check does not change the outcome. For
     * example, payChannel "" always gives the unpaid layout, whatever payDate holds.
     */
    private fun updatePayInfo(payOrderInfo: PayOrderInfo) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val payChannel = payOrderInfo.payChannel
        val payTime = format.format(Utils.millisecondToCalendar(payOrderInfo.payDate).time)
        if (payChannel.isNotEmpty() && payOrderInfo.payDate.toInt() != 0 && payTime.isNotEmpty()) {
            parkOrderPayTypeText.visibility = View.VISIBLE
            parkOrderPayType.visibility = View.VISIBLE
            parkOrderPayType.text = payChannel
            parkOrderPayTimeText.visibility = View.VISIBLE
            parkOrderPayTime.visibility = View.VISIBLE
            parkOrderPayTime.text = payTime
            goPayRL.visibility = View.GONE
            refundLl.visibility = View.VISIBLE
            // The refund screen gets this order's id and total, captured from the payOrderInfo of
            // this refresh.
            refundLl.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(v: View?) {
                    ApplyRefundActivity.startAction(this@ConfirmOrderActivity, payOrderInfo.orderId, payOrderInfo.total)
                }
            })
            titleTv.text = resources.getText(R.string.confirm_order_order_detail_text)
            // A pending choice means this refresh follows a payment attempt, so a success screen
            // opens once and the reset stops later refreshes from opening it again.
            if (payType != -1) {
                Log.e("isNotEmpty", "time:${System.currentTimeMillis()}")
                payResult(payOrderInfo, true)
                payType = -1
            }
        } else {
            // Unpaid: the pay-time rows hide, the pay bar shows, refund hides, and the title
            // switches back to confirm order.
            parkOrderPayTypeText.visibility = View.GONE
            parkOrderPayType.visibility = View.GONE
            parkOrderPayTimeText.visibility = View.GONE
            parkOrderPayTime.visibility = View.GONE
            goPayRL.visibility = View.VISIBLE
            refundLl.visibility = View.GONE
            titleTv.text = resources.getText(R.string.confirm_order_confirm_order_text)
            // The order still reads unpaid after an attempt, so the failure screen opens once with
            // this order's id.
            if (payType != -1) {
                Log.e("Empty", "time:${System.currentTimeMillis()}")
                payResult(payOrderInfo, false)
                payType = -1
            }
        }
    }

    /**
     * Fills all detail fields from the presenter's result. orderWhen and timeout are split into
     * hours and minutes by /60 and %60, so orderWhen 135 fills app_hour_min with 2 and 15. Start
     * and end show only hour:minute, taken from addDate and settlementDate.
     */
    override fun refreshUIView(payOrderInfo: PayOrderInfo) {
        val scl = Utils.millisecondToCalendar(payOrderInfo.addDate)
        val startStr = StringBuilder()
        startStr.append(Utils.formatNumber(scl.get(Calendar.HOUR_OF_DAY))).append(":").append(Utils.formatNumber(scl.get(
                Calendar.MINUTE)))
        val ecl = Utils.millisecondToCalendar(payOrderInfo.settlementDate)
        val endStr = StringBuilder()
        endStr.append(Utils.formatNumber(ecl.get(Calendar.HOUR_OF_DAY))).append(":").append(Utils.formatNumber(ecl.get(
                Calendar.MINUTE)))

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        // Integer division keeps whole hours and the remainder keeps minutes.
        parkTotalTimeTv.text = String.format(resources.getString(R.string.app_hour_min), payOrderInfo.orderWhen / 60, payOrderInfo.orderWhen % 60)
        parkStartTimeTv.text = startStr
        parkOverTimeTv.text = String.format(resources.getString(R.string.app_hour_min), payOrderInfo.timeout / 60, payOrderInfo.timeout % 60)
        parkEndTimeTv.text = endStr
        parkPlaceNumberTv.text = payOrderInfo.placeNumbering
        parkLockNumberTv.text = Utils.replaceRepeatChar(payOrderInfo.lockerIds, end = 4, count = 8)
        plateNumberTv.text = payOrderInfo.plate
        parkAddressTv.text = payOrderInfo.placeAddress

        payOrderIdTv.text = payOrderInfo.orderNumbering
        // The creation time uses the full date pattern, unlike the start time, which shows only
        // the clock.
        payOrderCreateTimeTv.text = format.format(Utils.millisecondToCalendar(payOrderInfo.addDate).time)
        payOrderTotalCostTv.text = String.format("%.2f", payOrderInfo.total)
        total = payOrderInfo.total
        totalCostTv.text = String.format("%.2f", payOrderInfo.total)

        // expenseType 1 bills by rule, and the overtime rule shows twice billingRules, so
        // billingRules 3 shows 6. expenseType 2 is a single charge, with overtime shown as
        // app_null and cost 0.00. Any other type leaves these six views with whatever text they
        // already had.
        if (payOrderInfo.expenseType == 1) {
            payOrderPayRuleTv.text = String.format(resources.getString(R.string.confirm_order_total_pay_rule_content), payOrderInfo.billingRules)
            payOrderNormalPayRuleTv.text = String.format(resources.getString(R.string.app_pay_rule), payOrderInfo.billingRules)
            payOrderOverTimePayRuleTv.text = String.format(resources.getString(R.string.app_pay_rule), payOrderInfo.billingRules * 2)

            normalCostTv.text = String.format(resources.getString(R.string.app_price_yang_two), payOrderInfo.cost)
            // timeoutCost is converted to Float to match the float cost argument of the same
            // format string.
            overTimeCostTv.text = String.format(resources.getString(R.string.app_price_yang_two), payOrderInfo.timeoutCost.toFloat())
        } else if (payOrderInfo.expenseType == 2) {
            payOrderPayRuleTv.text = String.format(resources.getString(R.string.confirm_order_total_pay_rule_one_time_content), payOrderInfo.billingRules)
            payOrderNormalPayRuleTv.text = String.format(resources.getString(R.string.app_pay_rule_one_time), payOrderInfo.billingRules)
            payOrderOverTimePayRuleTv.text = getString(R.string.app_null)

            normalCostTv.text = String.format(resources.getString(R.string.app_price_yang_two), payOrderInfo.cost)
            overTimeCostTv.text = String.format(resources.getString(R.string.app_price_yang_two), 0.00f)
        }

        // Runs last so that the paid or unpaid state and any result screen come after every field
        // is filled.
        updatePayInfo(payOrderInfo)
    }

    /**
     * Wraps its work in runOnUiThread so presenter callbacks can reach it from any thread, and it
     * closes the screen after the message when isFinish is set.
     */
    override fun showToast(msg: String?, isFinish: Boolean) {
        runOnUiThread {
            showToast(this, msg)
            if (isFinish) {
                finish()
            }
        }
    }

    /**
     * Starts PayResultActivity with result code 0 for success or 1 for failure. The success case
     * sends total, duration, order id and a pay type taken from the channel text. The failure case
     * sends only the order id under "park_order_id".
     */
    private fun payResult(payOrderInfo: PayOrderInfo, isSuccess: Boolean) {
        val intent = Intent(this, PayResultActivity::class.java)
        if (isSuccess) {
            intent.putExtra("pay_order_result", 0)
            intent.putExtra("pay_order_info_total_cost", payOrderInfo.total)
            intent.putExtra("pay_order_info_total_time", payOrderInfo.orderWhen)
            intent.putExtra("now_pay_order_id", payOrderInfo.orderId)
            var type = -1
            // Matches the channel by substring, testing Alipay before WeChat, and sends -1 if
            // neither typeStr appears.
            if (payOrderInfo.payChannel.contains(PayType.ALIPAY.typeStr)) {
                type = PayType.ALIPAY.type
            } else if (payOrderInfo.payChannel.contains(PayType.WEIXIN_PAY.typeStr)) {
                type = PayType.WEIXIN_PAY.type
            }
            intent.putExtra("pay_order_info_pay_type", type)
        } else {
            intent.putExtra("pay_order_result", 1)
            intent.putExtra("park_order_id", payOrderInfo.orderId)
        }
        startActivity(intent)
    }
}
