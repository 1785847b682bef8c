/*
 * Shows the user's parking history together with the current active order, if there is one. The
 * presenter is created in onCreate. On every onResume it is asked for both the history and the
 * active order, and it answers through updateHistoryOrder and updateActiveOrder. Delete, item and
 * action taps come through the adapter's ActionClick callback and branch on the record's numeric
 * state. Whether the active-order panel is showing also decides if an action tap may start a new
 * parking.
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

import androidx.recyclerview.widget.LinearLayoutManager

import cn.we.swipe.helper.WeSwipe

import com.jallaro.community.R
import com.jallaro.community.adapter.MyParkRecordHistoryAdapter
import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.responseentity.ParkHistoryEntity
import com.jallaro.community.interfaces.present.MyParkRecordHistoryActivityPresent
import com.jallaro.community.interfaces.view.activity.MyParkRecordHistoryActivityView
import com.jallaro.community.present.activity.MyParkRecordHistoryActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.OnIntervalClickListener

import kotlinx.android.synthetic.main.activity_my_park_record_history_layout.*

class MyParkRecordHistoryActivity : BasicActivity(), MyParkRecordHistoryActivityView {

    // Launches the screen with no extras, because the screen loads all of its own data when it
    // resumes.
    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, MyParkRecordHistoryActivity::class.java))
        }
    }

    // Stays null until after init() runs, so init()'s listeners reach it only through safe calls
    // on this field.
    private var myParkRecordActivityPresent: MyParkRecordHistoryActivityPresent? = null
    // This same list object is handed to the adapter, and updateHistoryOrder clears and refills it
    // in place, so the field is never reassigned.
    private var listData: MutableList<ParkHistoryEntity> = mutableListOf()
    private lateinit var adapter: MyParkRecordHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_park_record_history_layout)
        // init() runs before the presenter exists, and its listeners read the presenter field only
        // when clicked.
        init()

        // The first queries run in onResume, which follows onCreate, so the presenter is always
        // set by then.
        myParkRecordActivityPresent = MyParkRecordHistoryActivityPresentImpl(this, this)
        setBasePresent(myParkRecordActivityPresent)
    }

    private fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :
            OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onBackPressed()
            }
        })
        adapter = MyParkRecordHistoryAdapter(listData, this)
        rv_park_history.adapter = adapter
        // The swipe helper is attached to the same RecyclerView that holds the adapter and is then
        // passed to the adapter through setWeSwipe.
        val weSwipe: WeSwipe = WeSwipe.attach(findViewById(R.id.rv_park_history))
            .setType(2)
        weSwipe.setEnable(true)
        adapter.setWeSwipe(weSwipe)

        rv_park_history.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter.setActionClick(object : MyParkRecordHistoryAdapter.ActionClick {
            override fun onDeleteClick(parkHistoryEntity: ParkHistoryEntity) {
                val cd = CustomerServiceDialog(this@MyParkRecordHistoryActivity)
                cd.show()
                cd.setContent(getString(R.string.my_park_history_delete_tip_text))
                cd.setConfirmOnClick(object : OnIntervalClickListener() {
                    override fun intervalClick(view: View?) {
                        // A state 3 record is refused with a toast instead of being deleted, while
                        // any other state sends its orderId to the presenter; the dialog closes in
                        // both cases.
                        if (parkHistoryEntity.state.toInt() == 3) {
                            showToast(
                                this@MyParkRecordHistoryActivity,
                                getString(R.string.my_park_history_delete_error_no_pay_text)
                            )
                        } else {
                            myParkRecordActivityPresent?.deleteParkHistory(parkHistoryEntity.orderId)
                        }
                        cd.dismiss()
                    }
                })
            }

            override fun onItemClick(parkHistoryEntity: ParkHistoryEntity) {
                Log.e("historyClick", "parkHistoryEntity:" + parkHistoryEntity.state)
                // States 0, 3 and 4 all open ConfirmOrderActivity for the record's orderId, and
                // any other shown state ignores the tap.
                when (parkHistoryEntity.state.toInt()) {
                    0, 3 -> {
                        // jump to order pay confirm activity
                        ConfirmOrderActivity.startAction(
                            this@MyParkRecordHistoryActivity,
                            parkHistoryEntity.orderId
                        )
                    }
                    4 -> {
                        ConfirmOrderActivity.startAction(
                            this@MyParkRecordHistoryActivity,
                            parkHistoryEntity.orderId
                        )
                    }
                }
            }

            override fun onActionClick(parkHistoryEntity: ParkHistoryEntity) {
                // States 0 and 4 try to start a new parking at the record's estate, state 3 opens
                // order confirmation, and any other state does nothing.
                when (parkHistoryEntity.state.toInt()) {
                    0, 4 -> {
                        val llParkingOrder = findViewById<LinearLayout>(R.id.ll_parking_order)
                        // The panel is VISIBLE only after updateActiveOrder has last received a
                        // non-null order, and in that case a toast is shown instead of opening
                        // SaveParkActivity.
                        if (llParkingOrder.visibility != View.VISIBLE) {
                            SaveParkActivity.startAction(
                                this@MyParkRecordHistoryActivity,
                                parkHistoryEntity.estateId
                            )
                        } else {
                            showToast(
                                this@MyParkRecordHistoryActivity,
                                getString(R.string.my_park_history_save_error_no_pay_text)
                            )
                        }
                    }
                    3 -> {
                        ConfirmOrderActivity.startAction(
                            this@MyParkRecordHistoryActivity,
                            parkHistoryEntity.orderId
                        )
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Both queries run on every resume, so the list and panel refresh after returning from the
        // confirm, detail or save screens.
        myParkRecordActivityPresent?.searchMyParkHistory()
        myParkRecordActivityPresent?.searchActiveOrder()
    }

    // A null order hides the active-order panel; any other order fills and shows it.
    override fun updateActiveOrder(orderEntity: OrderEntity?) {
        if (orderEntity == null) {
            ll_parking_order.visibility = View.GONE
        } else {
            ll_parking_order.visibility = View.VISIBLE
            // Builds a "begin~end" range from the two millisecond timestamps using
            // Utils.millisecondToHourMin.
            tv_park_time.text = StringBuilder().apply {
                append(Utils.millisecondToHourMin(orderEntity.beginTime))
                append("~")
                append(Utils.millisecondToHourMin(orderEntity.endTime))
            }
            // Any expenseType other than 1 or 2 leaves tv_price untouched, so it may keep text
            // from an earlier call.
            if (orderEntity.expenseType == 1) {
                // 模式1  按小时
                tv_price.text = String.format(
                    getString(R.string.app_pay_rule),
                    orderEntity.billingRules
                )
            } else if (orderEntity.expenseType == 2) {// 2 为 按次计费
                tv_price.text = String.format(
                    getString(R.string.app_pay_rule_one_time),
                    orderEntity.billingRules
                )
            }

            // Street and placeAddress are joined with no separator.
            tv_address.text = StringBuilder().apply {
                append(orderEntity.street)
                append(orderEntity.placeAddress)
            }

            // The listener is replaced on every update, so it always opens the orderId of the
            // latest order.
            findViewById<RelativeLayout>(R.id.rl_active_order).setOnClickListener(object :
                OnIntervalClickListener() {
                override fun intervalClick(view: View?) {
                    OrderDetailActivity.startAction(
                        this@MyParkRecordHistoryActivity,
                        orderEntity.orderId
                    )
                }
            })
        }
    }

    override fun updateHistoryOrder(dataList: MutableList<ParkHistoryEntity>) {
        // For example, incoming states [0, 1, 3, 6] leave listData as [0, 3]. An empty result
        // hides the title, and the adapter is notified in both branches.
        listData.clear()
        // state 为 2、6、1 的记录不显示
        listData.addAll(dataList.filter { it.state.toInt() != 2 && it.state.toInt() != 6 && it.state.toInt() != 1 })
        if (listData.isEmpty()) {
            tv_history_order_title.visibility = View.GONE
            adapter.notifyDataSetChanged()
        } else {
            tv_history_order_title.visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
        }
    }
}
