/*
 * Shows the result of an order payment by placing a success or failure fragment into one
 * container, chosen by the integer "pay_order_result" extra. onCreate and onNewIntent both go
 * through initFragment, which reads the remaining extras from the activity's current intent. A new
 * intent therefore replaces the fragment on screen.
 */
package com.jallaro.community.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.jallaro.community.R
import com.jallaro.community.interfaces.view.activity.PayResultActivityView
import com.jallaro.community.view.fragment.BasicFragment
import com.jallaro.community.view.fragment.PayFailedFragment
import com.jallaro.community.view.fragment.PaySuccessFragment

class PayResultActivity : BasicActivity(), PayResultActivityView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result_layout)
        // Gives -1 when the extra is missing, which falls to the failure branch.
        val payResult = intent.getIntExtra("pay_order_result", -1)
        initFragment(payResult)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The fragment is rebuilt from the new intent, which replaces the activity's intent
        // property so initFragment reads its detail extras too.
        setIntent(intent)
        val payResult = intent!!.getIntExtra("pay_order_result", -1)
        initFragment(payResult)
    }

    private fun initFragment(payResult: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Only 0 counts as success; any other value, including the -1 default, builds the failure
        // fragment.
        val fragment: BasicFragment = when (payResult) {
            0 -> {//下单成功
                val totalCost = intent.getFloatExtra("pay_order_info_total_cost", 0F)
                val totalTime = intent.getIntExtra("pay_order_info_total_time", 0)
                val payType = intent.getIntExtra("pay_order_info_pay_type", 0)
                // The success path needs "now_pay_order_id", and !! throws if it is absent; the
                // numeric extras default to 0.
                val orderId = intent.getStringExtra("now_pay_order_id")!!
                Log.e("initFragment", "payType:$payType   totalCost:$totalCost   totalTime:$totalTime")
                PaySuccessFragment.newInstance(totalCost, totalTime, payType,orderId)
            }
            else -> {//下单失败
                // The failure path needs "park_order_id"; !! throws if it is absent.
                val parkOrderId = intent.getStringExtra("park_order_id")!!
                PayFailedFragment.newInstance(parkOrderId)
            }
        }
        // replace swaps out any fragment already in the container, so repeated calls show only one
        // result at a time.
        transaction.replace(R.id.fl_pay_result_root, fragment)
        transaction.commit()
    }
}
