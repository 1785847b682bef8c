/*
 * Shows one parking order, fetched by id, and sets its two action buttons to the operations that
 * fit the order's state. The id comes in as an intent extra. Each onResume asks OrderDetailPresent
 * to load the order, and the presenter calls back into refreshUIView, initTimePicker,
 * jump2PayOrder or jump2CancelOrder through OrderDetailActivityView. All button clicks go through
 * intervalClickAction, which branches on the orderState saved by the last refresh. After a
 * lock-lowering request, a 30-second countdown carried by mHandler messages with what 0 keeps the
 * right button disabled and shows the remaining seconds.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.jallaro.community.R
import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.enums.OrderCancelType
import com.jallaro.community.enums.ParkOrderState
import com.jallaro.community.interfaces.present.OrderDetailPresent
import com.jallaro.community.interfaces.view.activity.OrderDetailActivityView
import com.jallaro.community.present.activity.OrderDetailPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.CancelReservedDialog
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.OnIntervalClickListener
import com.jallaro.community.widget.UnlockTipDialog

import java.util.Calendar

class OrderDetailActivity : BasicActivity(), OrderDetailActivityView{

    /**
     * Hour and minute at which the order ends. refreshUIView fills them, and they are compared
     * with the park closing time before an extension is allowed.
     */
    private var orderEndTimeH: Int = 0
    private var orderEndTimeM: Int = 0

    /**
     * Hour and minute the park closes, as passed to initTimePicker; both stay 0 until that call.
     */
    private var parkEndTimeH: Int = 0
    private var parkEndTimeM: Int = 0

    /**
     * Built in initTimePicker; it offers the extension end times and submits the picked one.
     */
    lateinit var optionsPickerView: OptionsPickerView<String>


    var orderDetailPresent: OrderDetailPresent? = null

    companion object{
        /**
         * Stores the order id under the key that onCreate reads back with a non-null assertion, so
         * starting this screen without that extra throws.
         */
        fun startAction(context: Context, orderId: String) {
            val intent = Intent(context, OrderDetailActivity::class.java).apply {
                putExtra("park_order_id", orderId)
            }
            context.startActivity(intent)
        }
    }

    var parkOrderId: String = ""

    /**
     * State ordinal from the last loaded order. The initial -1 matches no branch in
     * intervalClickAction, so the buttons do nothing before the first load.
     */
    private var orderState = -1

    /**
     * The last loaded order; initTimePicker reads its end time from here.
     */
    private var orderEntity: OrderEntity? = null

    private lateinit var cancelDialog: CancelReservedDialog

    private lateinit var titleTv: TextView //标题
    private lateinit var parkCostTv: TextView // 停车费用
    private lateinit var parkTimeTv: TextView // 停车时长
    private lateinit var parkNoTv: TextView // 车位号
    private lateinit var plateTv: TextView // 车牌号
    private lateinit var lockNumTv: TextView // 车锁号
    private lateinit var priceTv: TextView // 收费规则
    private lateinit var parkNameTv: TextView // 地址名称
    private lateinit var parkAddressTv: TextView // 详细地址
    private lateinit var startTimeTv: TextView // 开始时间
    private lateinit var endTimeTv: TextView // 结束时间
    private lateinit var functionLBtnTv: TextView // 取消预定/续时
    private lateinit var functionRBtnTv: TextView // 降锁/支付
    private lateinit var tipTv: TextView
    private lateinit var qrCodeRl: RelativeLayout
    private lateinit var functionRL: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail_layout)
        initView()
        initListener()

        orderDetailPresent = OrderDetailPresentImpl(this, this)
        basePresent= orderDetailPresent

        // Read here because onResume, which runs after onCreate, uses it to query the order.
        parkOrderId = intent.getStringExtra("park_order_id")!!
    }

    private fun initView(){
        titleTv = findViewById(R.id.tv_order_detail_title)

        parkCostTv = findViewById(R.id.tv_order_detail_park_cost)
        parkTimeTv = findViewById(R.id.tv_order_detail_park_time)
        parkNoTv = findViewById(R.id.tv_order_detail_park_num)
        plateTv = findViewById(R.id.tv_order_detail_car_num)
        lockNumTv = findViewById(R.id.tv_order_detail_lock_num)
        priceTv = findViewById(R.id.tv_order_detail_pay_rule)
        parkNameTv = findViewById(R.id.tv_order_detail_park_name)
        parkAddressTv = findViewById(R.id.tv_order_detail_address_detail)
        startTimeTv = findViewById(R.id.tv_order_detail_park_start_time)
        endTimeTv = findViewById(R.id.tv_order_detail_park_end_time)
        functionLBtnTv = findViewById(R.id.tv_order_detail_cancel_btn)
        functionRBtnTv = findViewById(R.id.tv_order_detail_down_lock_btn)
        tipTv = findViewById(R.id.tv_order_detail_down_lock_retry_time_tip)
        qrCodeRl = findViewById(R.id.rl_order_detail_park_passport)
        functionRL = findViewById(R.id.rl_order_detail_park_function)

        findViewById<ImageView>(R.id.iv_order_detail_back).setOnClickListener(object:OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })

        findViewById<ImageView>(R.id.iv_order_detail_customer_title).setOnClickListener(object: OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                CustomerServiceDialog(this@OrderDetailActivity).show()
            }
        })

        // downLockRetryTime is still 0 at this point, so this hides the tip and enables the right
        // button on first display.
        updateTimeTip(downLockRetryTime)

    }

    private fun initListener() {
        functionLBtnTv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                intervalClickAction(v)
            }
        })

        functionRBtnTv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                intervalClickAction(v)
            }

        })

        qrCodeRl.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                intervalClickAction(v)
            }
        })
    }

    /**
     * Zero ends the countdown: the tip is hidden, the right button is re-enabled and pending
     * what-0 messages are removed so no later tick runs. Any other value is shown as seconds in
     * the tip and keeps the button disabled.
     */
    private fun updateTimeTip(time: Int){
        when(time) {
            0 -> {
                tipTv.visibility = View.INVISIBLE
                functionRBtnTv.isEnabled = true
                mHandler.removeMessages(0)
            }
            else->{
                tipTv.visibility = View.VISIBLE
                tipTv.text = String.format(resources.getString(R.string.order_detail_park_down_lock_time_tip_text),time)
                functionRBtnTv.isEnabled = false
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen comes back to the front, so changes made on other screens are
        // reloaded.
        orderDetailPresent?.searchOrderDetail(parkOrderId)
    }

    override fun refreshUIView(orderEntity: OrderEntity) {
        orderState = orderEntity.state
        this.orderEntity = orderEntity
        val startTime = orderEntity.beginTime
        val endTime = orderEntity.endTime
        var sc = Utils.millisecondToCalendar(startTime)
        val ec = Utils.millisecondToCalendar(endTime)

        // total is in minutes; for 135 this gives h = 2 and m = 15 for the duration text.
        val h = orderEntity.total / 60
        val m = orderEntity.total % 60
        parkCostTv.text = String.format("%.2f", orderEntity.currentExpenses?.toFloat())
        parkNoTv.text = orderEntity.placeNumbering
        lockNumTv.text = Utils.replaceRepeatChar(orderEntity.lockerIds,0,4,'*',8)
        parkNameTv.text = orderEntity.street
        parkAddressTv.text = orderEntity.placeAddress
        // Kept in fields because the extension check in intervalClickAction compares them with the
        // park closing time.
        orderEndTimeH = ec.get(Calendar.HOUR_OF_DAY)
        orderEndTimeM = ec.get(Calendar.MINUTE)
        startTimeTv.text = StringBuilder().append(Utils.formatNumber(sc.get(Calendar.HOUR_OF_DAY))).append(":").append(Utils.formatNumber(sc.get(Calendar.MINUTE)))
        endTimeTv.text = StringBuilder().append(Utils.formatNumber(orderEndTimeH)).append(":").append(Utils.formatNumber(orderEndTimeM))
        parkTimeTv.text = String.format(resources.getString(R.string.order_detail_park_time), h, m)
        // Only types 1 and 2 set the rule text; any other value leaves the text as it was.
        if(orderEntity.expenseType == 1) {
            priceTv.text = String.format(resources.getString(R.string.app_pay_rule), orderEntity.billingRules)
        }else if(orderEntity.expenseType == 2) {
            priceTv.text = String.format(resources.getString(R.string.app_pay_rule_one_time), orderEntity.billingRules)
        }
        plateTv.text = orderEntity.plate


        // Leaving the reserved state stops any running lock countdown and re-enables the right
        // button.
        if(orderEntity.state != ParkOrderState.PARK_RESERVED.ordinal) {
            downLockRetryTime = 0
            updateTimeTip(downLockRetryTime)
        }

        // States are matched by ParkOrderState ordinal, so the order of the enum constants must
        // match the integers in OrderEntity.state.
        when(orderEntity.state) {
                ParkOrderState.PARK_RESERVED.ordinal -> {
                    titleTv.text = resources.getText(R.string.order_detail_title_state_parking_text)
                    functionLBtnTv.text = resources.getText(R.string.order_detail_park_cancel_reserved_text)
                    functionRBtnTv.text = resources.getText(R.string.order_detail_park_down_lock_text)
                    functionRL.visibility = View.VISIBLE
                }

                ParkOrderState.PARK_USED.ordinal -> {
                    // Requests the closing time, which is needed before an extension can be
                    // offered.
                    orderDetailPresent?.searchParkOpenTime()
                    titleTv.text = resources.getText(R.string.order_detail_title_state_parking_text)
                    functionLBtnTv.text = resources.getText(R.string.order_detail_park_continue_text)
                    functionRBtnTv.text = resources.getText(R.string.order_detail_park_pay_text)
                    functionRL.visibility = View.VISIBLE
                    functionLBtnTv.isEnabled = true
                }

                ParkOrderState.PARK_NO_PAY.ordinal -> {
                    titleTv.text = resources.getText(R.string.order_detail_title_state_parking_text)
                    functionLBtnTv.text = resources.getText(R.string.order_detail_park_continue_text)
                    functionRBtnTv.text = resources.getText(R.string.order_detail_park_pay_text)
                    functionRL.visibility = View.VISIBLE
                    // An unpaid order can only be paid, so the extension button is disabled.
                    functionLBtnTv.isEnabled = false
                }

                // An overtime order is not shown here; the screen hands over to the cancel screen
                // and closes.
                ParkOrderState.PARK_OVER_TIME.ordinal -> jump2CancelOrder(OrderCancelType.OVER_TIME_CANCEL)
        }
    }

    override fun initTimePicker(parkEndHour: Int, parkEndMin: Int) {
        parkEndTimeH = parkEndHour
        parkEndTimeM = parkEndMin
        var endTimeStr = ""
        val endTime = orderEntity?.endTime
        // Needs an order already loaded by refreshUIView; with none, the assertion throws.
        val time = Utils.millisecondToHourMin(endTime!!)
        // Both listeners capture endTimeStr: pickTime updates it and the submit button sends it.
        // It stays empty unless pickTime has fired before submit.
        optionsPickerView = Utils.getOptionsPicker(time,Utils.formatNumber(parkEndHour) + ":" + Utils.formatNumber(parkEndMin),this,object:Utils.TimePickerListener{
            override fun pickTime(timeStr: String) {
                endTimeStr = timeStr
            }
        },R.layout.time_picker_custom_layout,0,object : CustomListener {
            override fun customLayout(v: View?) {
                val submitTv = v!!.findViewById<TextView>(R.id.tv_optionspicker_submit)
                submitTv.visibility = View.VISIBLE
                val cancelTv = v.findViewById<TextView>(R.id.tv_optionspicker_cancel)
                cancelTv.visibility = View.VISIBLE
                submitTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        orderDetailPresent?.contractOrder(parkOrderId, endTimeStr)
                        optionsPickerView.dismiss()
                    }

                })
                cancelTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        optionsPickerView.dismiss()
                    }

                })
            }

        })

    }

    override fun jump2PayOrder(payOrder: PayOrderInfo) {
        // finish removes this screen, so pressing back does not return to an order already sent to
        // payment.
        ConfirmOrderActivity.startAction(this, payOrder.orderId)
        finish()
    }

    override fun jump2CancelOrder(orderCancelType: OrderCancelType) {
        // Passes the order id kept from the intent together with the cancel type's code.
        CancelOrderActivity.startAction(this, parkOrderId, orderCancelType.type)
        finish()
    }

    private var downLockRetryTime = 0

    private fun intervalClickAction(v: View?){
        if(v == functionLBtnTv) { // 取消预定\续时
            when (orderState) {
                //取消预订
                ParkOrderState.PARK_RESERVED.ordinal -> {
                    // A new dialog is built on each click and replaces the previous one in the
                    // field.
                    cancelDialog = CancelReservedDialog(this)
                    cancelDialog.setConfirmListener(object : CancelReservedDialog.ConfirmListener {
                        override fun onConfirmClick() {
                            orderDetailPresent?.cancelOrder(parkOrderId)
                            cancelDialog.dismiss()
                        }
                    })
                    cancelDialog.show()
                }
                //续时
                ParkOrderState.PARK_USED.ordinal -> {

                    if(orderDetailPresent!!.isGetEndTime()) { // 获取到取车时间

                        // Both times are turned into minutes of the day so they can be compared.
                        // Example: closing at 22:00 gives 1320 and an order end of 21:50 gives
                        // 1310, a gap of 10, so the extension is refused with a toast.
                        val parkEndTimeMin = parkEndTimeH * 60 + parkEndTimeM

                        val orderEndTimeMin = orderEndTimeH * 60 + orderEndTimeM
                        val m = parkEndTimeMin - orderEndTimeMin
                        if(m < 15) {
                            showToast("无法续时，预留取车时间已接近车位关闭时间")
                        }else{
                            // optionsPickerView is lateinit and only assigned in
                            // initTimePicker. This branch relies on the presenter having called
                            // initTimePicker before isGetEndTime turns true.
                            optionsPickerView.show()
                        }


                    }else{ // 未获取到取车时间
                        // With no closing time yet, the request is sent again instead of opening
                        // the picker.
                        orderDetailPresent?.searchParkOpenTime()

                    }

                }
                ParkOrderState.PARK_NO_PAY.ordinal ->{
                    showToast("无法续时,订单已结算")
                }
            }
        }else if(v == functionRBtnTv){ // 降锁\支付
            when(orderState){
                //降锁
                ParkOrderState.PARK_RESERVED.ordinal -> {

                    // 降锁前提示
                    val unlockDialog = UnlockTipDialog(this)
                    unlockDialog.show()
                    unlockDialog.setConfirmOnClick(object : OnIntervalClickListener(){
                        override fun intervalClick(view: View?) {
                            // The countdown starts before the lock request is sent, so the button
                            // is already disabled while the request is pending.
                            downLockRetryTime = 30
                            startCount(downLockRetryTime,0)
                            orderDetailPresent?.downParkLock(parkOrderId)
                            unlockDialog.dismiss()
                        }
                    })
                }
                //支付
                ParkOrderState.PARK_USED.ordinal,ParkOrderState.PARK_NO_PAY.ordinal -> {
                    // In-use and unpaid orders are both paid through the same presenter call.
                    orderDetailPresent?.createPayOrder(parkOrderId)
                }
            }
        }else if(v == qrCodeRl){ // 点击二维码
            // Passes the texts currently on screen, so the pass shows what refreshUIView last
            // wrote rather than freshly read order data.
            PassPortQRCodeActivity.startAction(this, startTimeTv.text.toString(), endTimeTv.text.toString(),
                parkNameTv.text.toString(), plateTv.text.toString())
        }
    }



    /**
     * Posts the first message of the countdown. callBack counts from downLockRetryTime, not from
     * arg1, so that field must be set before this call, as the unlock confirmation does.
     */
    internal fun startCount(startTime: Int, msgWhat: Int){
        val msg = Message()
        msg.what = msgWhat
        msg.arg1 = startTime
        mHandler.sendMessage(msg)
    }




    /**
     * Each what-0 message shows the current count, decrements it and schedules the next message
     * one second later. Starting from 30, the tip shows 30 down to 1. The message after 1 sees 0,
     * which re-enables the button and stops posting, so the whole countdown lasts about 30
     * seconds.
     */
    override fun callBack(msg: Message) {
       super.callBack(msg)
        when(msg.what){
            0->{
                updateTimeTip(downLockRetryTime)
                if(downLockRetryTime>0){
                    downLockRetryTime--
                    val message = mHandler.obtainMessage(msg.what)
                    message.arg1 = downLockRetryTime
                    mHandler.sendMessageDelayed(message,1000)
                }
            }
        }
    }

    /**
     * Passes this activity as the context to the base class's two-argument toast.
     */
    private fun showToast(msg: String){
        showToast(this,msg)
    }
}
