/*
 * Shows the screen for a failed payment, with check-order, repay and back views. newInstance
 * stores the order id under "park_order_id". In onActivityCreated each of the three views gets an
 * OnIntervalClickListener, and all three forward to onIntervalClickAction. That method opens
 * ConfirmOrderActivity for the stored order.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.interfaces.view.fragment.PayFailedFragmentView
import com.jallaro.community.view.activity.ConfirmOrderActivity
import com.jallaro.community.widget.OnIntervalClickListener

class PayFailedFragment : BasicFragment(), PayFailedFragmentView {
    companion object {
        /**
         * The key "park_order_id" must match the one read in onIntervalClickAction, or the click
         * does nothing.
         */
        fun newInstance(orderId: String): PayFailedFragment {
            val arg = Bundle().apply {
                putString("park_order_id", orderId)
            }
            val mFragment = PayFailedFragment()
            mFragment.arguments = arg
            return mFragment
        }
    }

    private lateinit var checkOrderTv: TextView
    private lateinit var repayTv: TextView
    private lateinit var back: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.fragment_pay_failed_layout, container, false)
        checkOrderTv = mView.findViewById(R.id.tv_pay_failed_check_order)
        repayTv = mView.findViewById(R.id.tv_pay_failed_repay)
        back = mView.findViewById(R.id.iv_pay_failed_back)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The three listeners are identical. Each passes its clicked view on so the shared handler
        // can check which one was clicked.
        checkOrderTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }
        })
        repayTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }
        })
        back.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }
        })
    }

    private fun onIntervalClickAction(v: View?) {
        // Only the three bound views get past this check. Any other view, or null, returns without
        // action.
        if (v != checkOrderTv && v != repayTv && v != back) {
            return
        }

        // This is null when the fragment was created without newInstance, and in that case no
        // activity is started.
        val payOrderID = arguments?.getString("park_order_id")
        if (payOrderID != null) {
            // Check order, repay and back all lead here, so they open the same confirm-order
            // screen for this id.
            ConfirmOrderActivity.startAction(requireContext(), payOrderID)
        }
    }


}
