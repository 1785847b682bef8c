/*
 * Books a parking slot in one of three launch modes: an estate booking (0), a booking on a
 * specific lock (1) or an order lookup (3), chosen by the "park_order_start_type" extra. onCreate
 * binds the views, selects the first payment row, creates the presenter, requests the user's
 * plates, reads the extras for the chosen mode and then parses endTime into hour and minute,
 * closing the screen if that fails. Each onResume runs init, which fills in default start and end
 * times and builds the end-time picker. compareTime guards both the picker and the submit button.
 * The presenter reports back through updateCarNum, showOrderSuccessDialog and acFinish.
 */
package com.jallaro.community.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.view.OptionsPickerView
import com.jallaro.community.R
import com.jallaro.community.entity.SaveParkOrderInfo
import com.jallaro.community.interfaces.present.SaveParkOrderActivityPresent
import com.jallaro.community.interfaces.view.activity.SaveParkOrderActivityView
import com.jallaro.community.present.activity.SaveParkOrderActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.OnIntervalClickListener
import com.jallaro.community.widget.SaveParkOrderSuccessDialog

import java.util.Calendar

/**
 * Implements SaveParkOrderActivityView so the presenter can push the plate, the success dialog and
 * the close request back into this screen.
 */
class SaveParkOrderActivity : BasicActivity(), SaveParkOrderActivityView {
    // Views
    private lateinit var backImage: ImageView
    private lateinit var depositLl: LinearLayout
    private lateinit var wxDepositRl: RelativeLayout
    private lateinit var alipayDepositRl: RelativeLayout
    private lateinit var wxDCheckedIv: ImageView
    private lateinit var endTimeTv: TextView
    private lateinit var endTimeRl: RelativeLayout
    private lateinit var carNumRl: RelativeLayout
    private lateinit var carNumTv: TextView
    private lateinit var alipayDCheckedIv: ImageView
    private lateinit var saveParkTv: TextView
    private lateinit var priceTv: TextView
    private lateinit var startTimeTv: TextView
    private lateinit var openTimeRl: RelativeLayout
    private lateinit var openTimeContent: TextView

    // WXDepositPosition
    private var depositPosition = 0

    /**
     * Read from the extras in modes 0 and 1; it is formatted into the price rule text, and in mode
     * 0 it is also sent in SaveParkOrderInfo.
     */
    private var price = 0f

    /**
     * Created in onCreate and also stored as basePresent; every call goes through ?. because the
     * property is nullable.
     */
    var saveParkOrderActivityPresent: SaveParkOrderActivityPresent? = null
    /**
     * These defaults of 23 and 45 build the starting endTime; onCreate overwrites them from the
     * parsed endTime.
     */
    private var endHour = 23
    private var endMin = 45
    private var eStateId = ""

    /**
     * Closing time as "H:M", which bounds the picker and the 30-minute check in compareTime. Mode
     * 0 replaces it with the "endTime" extra and mode 1 with the lock end; mode 3 keeps "23:45".
     */
    private var endTime = "$endHour:$endMin"
    /**
     * Filled only in mode 0; compareTime compares it against the current time.
     */
    private var beginTime: String = ""
    /**
     * Last end time shown or picked. init overwrites the end text only when hourMinStrCompare of
     * its new default against this value is positive, so a choice that does not meet that test
     * survives onResume.
     */
    private var selectEndTime = "00:00"

    /**
     * Built in init, which runs on every onResume, so it exists before any click can call show().
     */
    private lateinit var optionsPickerView: OptionsPickerView<String>

    /**
     * A missing extra leaves this at -1, so no branch in onCreate runs and the save button submits
     * nothing.
     */
    private var type = -1  // 0:可以预约的时间  1：关锁的时间  3:orderId
    private var lockStartDateStr = ""
    private var lockEndDateStr = ""
    /**
     * Nullable because getStringExtra can return null; the mode-1 submit is skipped when it is
     * null.
     */
    private var lockId: String? = ""

    /**
     * Set only when endTime cannot be parsed in onCreate.
     */
    private var isError = false

    //停车计费方式ExpenseType   1：按小时收费   2：按次收费
    private var expenseType = 1

    /**
     * Order matters: the views must be bound before checkDeposit changes them, and the presenter
     * must exist before getAllCarPlate and searchOrderDetail are called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_park_order_layout)
        initView()
        checkDeposit(depositPosition)
        saveParkOrderActivityPresent = SaveParkOrderActivityPresentImpl(this, this)
        this.basePresent = saveParkOrderActivityPresent
        saveParkOrderActivityPresent?.getAllCarPlate()
        type = intent.getIntExtra("park_order_start_type", -1)
        when (type) {
            0 -> {
                // The !! throws if an extra is absent; the first startAction overload always puts
                // all four values.
                eStateId = intent.getStringExtra("estateId")!!
                price = intent.getFloatExtra("price", 0f)
                endTime = intent.getStringExtra("endTime")!!
                beginTime = intent.getStringExtra("startTime")!!
                openTimeRl.visibility = View.GONE

                expenseType = intent.getIntExtra("expense_Type", 1)
                // Only values 1 and 2 set the rule text; any other expense type leaves priceTv as
                // the layout defines it.
                if (expenseType == 1) {
                    priceTv.text = String.format(getString(R.string.app_pay_rule), price)
                }
                if (expenseType == 2) {
                    priceTv.text = String.format(getString(R.string.app_pay_rule_one_time), price)
                }
            }
            1 -> {
                openTimeRl.visibility = View.VISIBLE
                price = intent.getFloatExtra("park_order_lock_info_price", 0f)
                val lockInfoStartDate = intent.getLongExtra("park_order_lock_info_start_date", 0)
                val lockInfoEndDate = intent.getLongExtra("park_order_lock_info_end_date", 0)
                lockId = intent.getStringExtra("park_order_lock_id")
                // The lock's start and end, given in milliseconds, become hour-minute text. The
                // end also becomes endTime, so the picker and the closing check use the lock's
                // end.
                lockStartDateStr = Utils.millisecondToHourMin(lockInfoStartDate)
                lockEndDateStr = Utils.millisecondToHourMin(lockInfoEndDate)
                openTimeContent.text = "$lockStartDateStr ~ $lockEndDateStr"
                endTime = lockEndDateStr

                expenseType = intent.getIntExtra("expense_Type", 1)

                if (expenseType == 1) {
                    priceTv.text = String.format(getString(R.string.app_pay_rule), price)
                }
                if (expenseType == 2) {
                    priceTv.text = String.format(getString(R.string.app_pay_rule_one_time), price)
                }
            }
            3 -> {
                // Mode 3 only asks the presenter for the order detail; endTime stays at its
                // "23:45" default.
                val orderId = intent.getStringExtra("park_order_id")
                saveParkOrderActivityPresent?.searchOrderDetail(orderId)
            }
        }

        // For example "22:30" splits into endHour 22 and endMin 30. A string with no colon fails
        // on hms[1], and non-numeric text fails in toInt; the catch handles both.
        try {
            val hms = endTime.split(":")
            endHour = hms[0].toInt()
            endMin = hms[1].toInt()
            Log.d("EndTime", "endHour:$endHour     endMin:$endMin")
        } catch (e: Exception) {
            isError = true
            // Rebuilds endTime from the current endHour and endMin fields.
            endTime = "$endHour:$endMin"
        } finally {
            // finish() only schedules the close; the rest of onCreate has already run, and the
            // activity is not yet gone.
            if (isError) {
                showToast(this, "参数异常")
                finish()
            }
        }
    }

    private fun initView() {
        depositLl = findViewById(R.id.ll_deposit_layout)
        wxDepositRl = findViewById(R.id.rl_wx_deposit)
        alipayDepositRl = findViewById(R.id.rl_alipay_deposit)
        wxDCheckedIv = findViewById(R.id.iv_wx_deposit_check)
        alipayDCheckedIv = findViewById(R.id.iv_alipay_deposit_check)
        openTimeRl = findViewById(R.id.rl_save_park_order_park_open_time)
        openTimeContent = findViewById(R.id.tv_save_park_order_park_open_time)

        backImage = findViewById(R.id.iv_save_park_order_back)
        backImage.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onBackPressed()
            }
        })

        endTimeRl = findViewById(R.id.rl_save_park_order_endTime)
        endTimeRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                // When compareTime returns false it has already shown a toast and finished the
                // screen, so the picker is not opened.
                if (compareTime()) {
                    optionsPickerView.show()
                }
            }
        })
        endTimeTv = findViewById(R.id.tv_save_park_order_endTime)
        startTimeTv = findViewById(R.id.tv_save_park_order_startTime)

        saveParkTv = findViewById(R.id.tv_save_park_order_save)
        saveParkTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                val carNumStr = carNumTv.text.toString()
                // The placeholder text set by updateCarNum for an empty plate serves as the "no
                // car chosen" marker.
                if (carNumStr == getString(R.string.save_park_order_car_num_null_tip_text)) {
                    showToast(this@SaveParkOrderActivity, getString(R.string.save_park_order_no_select_car))
                } else {
                    if (compareTime()) {
                        // Mode 1 sends the lock id, the start and end texts converted to
                        // milliseconds by Utils, the plate and the payment choice. Mode 0 sends a
                        // SaveParkOrderInfo. Any other mode sends nothing.
                        if (type == 1) {
                            if (lockId != null) {
                                saveParkOrderActivityPresent?.scanOrder(lockId!!, Utils.minHourStr2Milliseconds(startTimeTv.text.toString()), Utils.minHourStr2Milliseconds(endTimeTv.text.toString()), carNumTv.text.toString(), depositPosition)
                            }
                        } else if (type == 0) {
                            val saveParkOrderInfo = SaveParkOrderInfo()
                            saveParkOrderInfo.id = eStateId
                            saveParkOrderInfo.price = price
                            saveParkOrderInfo.startTime = startTimeTv.text.toString()
                            saveParkOrderInfo.endTime = endTimeTv.text.toString()
                            saveParkOrderInfo.plate = carNumTv.text.toString()

                            saveParkOrderActivityPresent?.saveParkOrder(saveParkOrderInfo, depositPosition)
                        }
                    }
                }
            }
        })

        // Binding this after the save listener is set is fine, because the listener reads carNumTv
        // only when it is clicked.
        carNumTv = findViewById(R.id.tv_save_park_order_car_num)

        carNumRl = findViewById(R.id.rl_save_park_order_car_num)
        carNumRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                saveParkOrderActivityPresent?.jumpToMyCarActivity()
            }
        })

        priceTv = findViewById(R.id.tv_save_park_order_pay_rule)

        // Tapping either payment row calls checkDeposit, which moves the highlight and stores the
        // position.
        wxDepositRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                checkDeposit(0)
            }
        })

        alipayDepositRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                checkDeposit(1)
            }
        })

    }

    /**
     * Runs on every onResume, so the defaults follow the current clock each time the screen comes
     * back.
     */
    @SuppressLint("SetTextI18n")
    private fun init() {
        // The result is ignored. compareTime may finish the activity, but the views below are
        // still filled in.
        compareTime()
        val calendar = Calendar.getInstance()
        val startHour = calendar.get(Calendar.HOUR_OF_DAY)
        val startcurrentMin = calendar.get(Calendar.MINUTE)
        var startHourMin = 0
        var tempHour = startHour
        // The start is now plus 15 minutes. At 10:50 the minute becomes 5 and the hour 11, giving
        // "11:05"; at 10:20 it gives "10:35".
        if (startcurrentMin >= 45) {
            startHourMin = startcurrentMin - 45
            tempHour = startHour + 1
        } else {
            startHourMin = startcurrentMin + 15
            tempHour = startHour
        }
        val startTimeStr = Utils.formatNumber(tempHour) + ":" + Utils.formatNumber(startHourMin)
        startTimeTv.text = startTimeStr

        var endTimeHour = 0
        var endTimeMin = 0
        // The end is now plus 30 minutes. At 10:50 it gives "11:20"; at 10:10 it gives "10:40".
        if (startcurrentMin >= 30) {
            endTimeMin = startcurrentMin - 30
            endTimeHour = startHour + 1
        } else {
            endTimeMin = startcurrentMin + 30
            endTimeHour = startHour
        }
        val endTimeStr = Utils.formatNumber(endTimeHour) + ":" + Utils.formatNumber(endTimeMin)
        if (Utils.hourMinStrCompare(endTimeStr, selectEndTime) > 0) {
            endTimeTv.text = endTimeStr
            selectEndTime = endTimeStr
        }

        // The picker is given the default end and endTime as its bounds. A pick updates both the
        // text and selectEndTime, so init keeps it on the next resume unless the compare test
        // passes.
        optionsPickerView = Utils.getOptionsPicker(endTimeStr, endTime, this, object : Utils.TimePickerListener {
            override fun pickTime(timeStr: String) {
                endTimeTv.text = timeStr
                selectEndTime = timeStr
            }
        })
    }

    /**
     * Save is disabled while no plate is known.
     */
    private fun updateSaveState(_isEmpty: Boolean) {
        saveParkTv.isEnabled = !_isEmpty
    }

    /**
     * Returns false and finishes the screen in two cases: when hourMinStrCompare ranks beginTime
     * after the current time, or when endTime, converted by minHourStr2Milliseconds, is less than
     * 30 * 60 * 1000 = 1,800,000 ms away from now.
     */
    private fun compareTime(): Boolean {
        val nowTime = System.currentTimeMillis()
        val nowTimeStr = Utils.millisecondToHourMin(nowTime)
        if (Utils.hourMinStrCompare(beginTime, nowTimeStr) > 0) {
            showToast(this, getString(R.string.app_park_no_open))
            finish()
            return false
        } else {
            val endTimeMillis = Utils.minHourStr2Milliseconds(endTime)
            val diff = endTimeMillis - nowTime
            if (diff < 30 * 60 * 1000) {
                showToast(this, getString(R.string.app_park_near_close))
                finish()
                return false
            }
        }

        return true
    }

    /**
     * A position other than 0 or 1 is stored but changes no view.
     */
    private fun checkDeposit(position: Int) {
        this.depositPosition = position
        when (position) {
            0 -> {
                wxDCheckedIv.visibility = View.VISIBLE
                alipayDCheckedIv.visibility = View.GONE
                alipayDepositRl.setBackgroundResource(R.drawable.bg_stroke_1_all_radius_5_e6e6e6_ffffff)
                wxDepositRl.setBackgroundResource(R.drawable.bg_stroke_1_all_radius_5_ffc919_ffffae7)
            }
            1 -> {
                wxDCheckedIv.visibility = View.GONE
                alipayDCheckedIv.visibility = View.VISIBLE
                wxDepositRl.setBackgroundResource(R.drawable.bg_stroke_1_all_radius_5_e6e6e6_ffffff)
                alipayDepositRl.setBackgroundResource(R.drawable.bg_stroke_1_all_radius_5_ffc919_ffffae7)
            }
        }
    }


    /**
     * Called by the presenter. An empty plate shows the placeholder in the no-car colour and
     * disables save; any other plate is shown in the normal colour and enables save.
     */
    override fun updateCarNum(carNum: String) {
        updateSaveState(carNum.length == 0)
        if (carNum.length == 0) {
            carNumTv.text = resources.getString(R.string.save_park_order_car_num_null_tip_text)
            carNumTv.setTextColor(resources.getColor(R.color.save_park_order_no_car_num))
        } else {
            carNumTv.text = carNum
            carNumTv.setTextColor(resources.getColor(R.color.save_park_order_car_num))
        }
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Only mode 3 acts here, by looking up the new order id. Any other mode just replaces type,
     * which changes what the save button submits.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            type = intent.getIntExtra("park_order_start_type", -1)
            when (type) {
                3 -> {
                    val orderId = intent.getStringExtra("park_order_id")
                    saveParkOrderActivityPresent?.searchOrderDetail(orderId)
                }
            }
        }
    }

    /**
     * A null place number is shown as an empty string. On confirm, the presenter opens the order
     * detail, then this screen finishes and the dialog closes.
     */
    override fun showOrderSuccessDialog(placeNumber: String?) {
        val _placeNumber = if (placeNumber == null) "" else placeNumber
        val dialog = SaveParkOrderSuccessDialog(this, _placeNumber)
        dialog.setConfirmListener(object : SaveParkOrderSuccessDialog.ConfirmListener {
            override fun onConfirmClick() {
                saveParkOrderActivityPresent?.jumpToOrderDetailActivity()
                finish()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Lets the presenter close this screen.
     */
    override fun acFinish() {
        finish()
    }

    companion object {
        /**
         * Launches mode 0. The extra keys must match the ones onCreate reads for type 0.
         */
        fun startAction(context: Context, eStateId: String, price: Float, beginTime: String, endTime: String, type: Int = 0, expenseType: Int = 1) {
            val intent = Intent(context, SaveParkOrderActivity::class.java)
            intent.putExtra("park_order_start_type", type)
            intent.putExtra("estateId", eStateId)
            intent.putExtra("price", price)
            intent.putExtra("endTime", endTime)
            intent.putExtra("startTime", beginTime)
            intent.putExtra("expense_Type", expenseType)
            context.startActivity(intent)
        }

        /**
         * Launches mode 1 with the lock's start and end dates in milliseconds.
         */
        fun startAction(context: Context, startDate: Long, endDate: Long, price: Float, lockId: String, type: Int = 1, expenseType: Int = 1) {
            val intent = Intent(context, SaveParkOrderActivity::class.java)
            intent.putExtra("park_order_start_type", type)
            intent.putExtra("park_order_lock_info_start_date", startDate)
            intent.putExtra("park_order_lock_info_end_date", endDate)
            intent.putExtra("park_order_lock_info_price", price)
            intent.putExtra("park_order_lock_id", lockId)
            intent.putExtra("expense_Type", expenseType)
            context.startActivity(intent)
        }

        /**
         * Launches mode 3. onNewIntent also handles this mode when the activity is already
         * running.
         */
        fun startAction(context: Context, orderId: String?, type: Int = 3) {
            val intent = Intent(context, SaveParkOrderActivity::class.java)
            intent.putExtra("park_order_start_type", type)
            intent.putExtra("park_order_id", orderId)
            context.startActivity(intent)
        }
    }
}
