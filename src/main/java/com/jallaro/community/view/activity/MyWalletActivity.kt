/*
 * Shows the wallet's total balance, wallet balance and parking earnings. initView binds the views
 * and click handlers before the presenter is created. searchMyWalletInfo then runs on every
 * onResume, and its result arrives in refreshMyWalletInfo. The balance row opens
 * MyWalletDetailActivity, the coupons row opens CouponsActivity, and the pay log row only shows a
 * fixed toast.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallaro.community.R
import com.jallaro.community.entity.MyWalletInfo
import com.jallaro.community.interfaces.present.MyWalletActivityPresent
import com.jallaro.community.interfaces.view.activity.MyWalletActivityView
import com.jallaro.community.present.activity.MyWalletActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener

class MyWalletActivity : BasicActivity(), MyWalletActivityView {

    /**
     * Opens the wallet screen without extras.
     */
    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, MyWalletActivity::class.java))
        }
    }

    // 我的钱包
    private lateinit var myWalletRL: RelativeLayout
    // 优惠券
    private lateinit var couponsLl: LinearLayout
    private lateinit var couponsNumTv: TextView
    private lateinit var totalBalanceTv: TextView
    private lateinit var walletBalanceTv: TextView
    private lateinit var parkEarningTv: TextView
    // 支付记录
    private lateinit var payLogRl: RelativeLayout

    /**
     * Null until onCreate finishes, so onResume calls it through a safe call.
     */
    private var myWalletActivityPresent: MyWalletActivityPresent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet_layout)
        initView()
        init()

        // Created after initView, so every lateinit view is bound before refreshMyWalletInfo can
        // write to it.
        myWalletActivityPresent = MyWalletActivityPresentImpl(this, this)
        setBasePresent(myWalletActivityPresent)
    }

    private fun initView() {
        myWalletRL = findViewById(R.id.rl_my_pay_balance)
        // The balance row opens the wallet and earnings detail lists.
        myWalletRL.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                startActivity(Intent(this@MyWalletActivity, MyWalletDetailActivity::class.java))
            }
        })
        // Uses a plain lambda rather than OnIntervalClickListener, unlike the other rows.
        findViewById<ImageView>(R.id.iv_my_wallet_back).setOnClickListener { onBackPressed() }

        couponsLl = findViewById(R.id.ll_my_wallet_coupons)
        couponsLl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                CouponsActivity.startAction(this@MyWalletActivity)
            }
        })
        couponsNumTv = findViewById(R.id.tv_my_wallet_coupons)

        totalBalanceTv = findViewById(R.id.tv_my_wallet_total_content)
        walletBalanceTv = findViewById(R.id.tv_my_wallet_pay_balance)
        parkEarningTv = findViewById(R.id.tv_my_wallet_park_earning)

        payLogRl = findViewById(R.id.rl_my_wallet_pay_log)
        payLogRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                // This row shows a fixed toast and never navigates.
                showToast(this@MyWalletActivity, "无充值记录")
            }
        })
    }

    private fun init(){}

    override fun onResume() {
        super.onResume()
        // Re-queried on every resume, so amounts refresh after returning from the detail or
        // coupons screens.
        myWalletActivityPresent?.searchMyWalletInfo()
    }

    override fun refreshMyWalletInfo(info: MyWalletInfo) {
        // "%.1f" rounds to one decimal place, for example 12.36 becomes "12.4". Because
        // String.format uses the default locale, the decimal separator can be a comma.
        totalBalanceTv.text = String.format("%.1f", info.totalBalance)
        walletBalanceTv.text = String.format("%.1f", info.balance)
        parkEarningTv.text = String.format("%.1f", info.profitBalance)
    }
}
