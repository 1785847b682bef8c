/*
 * Shows the usage details of one coupon and lets the user confirm using it. The coupon id and type
 * come from intent extras: the type picks the header artwork and colours in init, and the id is
 * sent to the presenter for lookup on every onResume. The presenter returns the coupon through
 * refreshUI, which fills the text views and stores the coupon's own id in useId. The use button
 * opens a confirmation dialog that passes useId to the presenter's useCoupon.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.CouponDetailInfo
import com.jallaro.community.interfaces.present.CouponsDetailUseActivityPresent
import com.jallaro.community.interfaces.view.activity.CouponsDetailUseActivityView
import com.jallaro.community.present.activity.CouponsDetailUseActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.OnIntervalClickListener
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 我的-优惠券-优惠券使用详情
 */
class CouponsDetailUseActivity : BasicActivity(), CouponsDetailUseActivityView {
    /**
     * Stays null until the end of onCreate, so every call through it uses a safe call and is
     * skipped while it is null.
     */
    private var couponsDetailUseActivityPresent: CouponsDetailUseActivityPresent? = null
    private var cId: String? = ""
    /**
     * Defaults to -1 when the extra is missing. Any value other than 1 or 2 leaves the layout's
     * default styling and also leaves the price and condition text unset in refreshUI.
     */
    private var type = -1 //使用的优惠券的类型 1 代金券　2 折扣券
    private lateinit var titleRl: RelativeLayout
    private lateinit var shopTitleTv: TextView
    private lateinit var validTv: TextView
    private lateinit var cTypeTv: TextView
    private lateinit var expressTv: TextView
    private lateinit var conditionsTv: TextView
    private lateinit var priceTv: TextView
    private lateinit var idTv: TextView
    private lateinit var phoneTv: TextView
    private lateinit var addressTv: TextView
    private lateinit var confirmTv: TextView
    /**
     * Filled only by refreshUI. Until data arrives it is empty, so confirming shows the "id is
     * null" toast and no request is sent.
     */
    private var useId: String? = ""

    companion object {
        /**
         * The extra keys written here must match the keys read in onCreate and onNewIntent.
         */
        fun startAction(context: Context, type: Int, id: String) {
            val intent = Intent(context, CouponsDetailUseActivity::class.java).apply {
                putExtra("coupons_id", id)
                putExtra("coupons_type", type)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons_detail_layout)
        // This is null if the extra is absent, and it is passed unchanged to searchCouponDetail.
        cId = intent.getStringExtra("coupons_id")
        type = intent.getIntExtra("coupons_type", -1)
        // initView must run before init, because init writes to lateinit views and reading them
        // earlier throws UninitializedPropertyAccessException.
        initView()
        init()
        // The presenter is created after styling. Its first lookup happens in onResume, which runs
        // after onCreate has finished.
        val present = CouponsDetailUseActivityPresentImpl(this, this)
        couponsDetailUseActivityPresent = present
        basePresent = present
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // These values are read from the new intent passed in. useId keeps the previous coupon's
        // id until the following onResume reloads with the new cId.
        intent?.run {
            cId = intent.getStringExtra("coupons_id")
            this@CouponsDetailUseActivity.type = intent.getIntExtra("coupons_type", -1)
        }
        // This restyles for the new type, but a type outside 1 and 2 keeps whatever styling the
        // earlier type applied.
        init()
    }

    private fun initView() {
        titleRl = findViewById(R.id.rl_coupons_detail_title)
        shopTitleTv = findViewById(R.id.tv_coupons_shop_title)
        validTv = findViewById(R.id.tv_coupons_valid_time)
        cTypeTv = findViewById(R.id.tv_coupons_type)
        expressTv = findViewById(R.id.tv_coupons_express)
        conditionsTv = findViewById(R.id.tv_coupons_conditions)
        priceTv = findViewById(R.id.tv_coupons_price)
        idTv = findViewById(R.id.tv_coupons_id)
        phoneTv = findViewById(R.id.tv_coupons_phone)
        addressTv = findViewById(R.id.tv_coupons_address)
        confirmTv = findViewById(R.id.tv_use_coupons)
        // Confirmation takes two steps. On the toast path the dialog stays open, and it is
        // dismissed only after useCoupon has been requested.
        confirmTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                val cs = CustomerServiceDialog(this@CouponsDetailUseActivity)
                cs.show()
                cs.setContent("确定使用优惠券？")
                cs.setConfirmOnClick(object : OnIntervalClickListener() {
                    override fun intervalClick(view: View?) {
                        if (useId.isNullOrEmpty()) {
                            showToast(this@CouponsDetailUseActivity, "id is null")
                        } else {
                            couponsDetailUseActivityPresent?.useCoupon(useId)
                            cs.dismiss()
                        }
                    }
                })
            }
        })
        findViewById<ImageView>(R.id.iv_coupons_use_back).setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    private fun init() {
        // Type 1 uses a dark text colour with an orange price, and type 2 uses white text with a
        // green price, each with its own header drawable and explanatory text.
        when (type) {
            1 -> {
                titleRl.setBackgroundResource(R.drawable.image_coupons_detail_knock)
                shopTitleTv.setTextColor(resources.getColor(R.color.c_2b2218))
                validTv.setTextColor(resources.getColor(R.color.c_2b2218))
                cTypeTv.setTextColor(resources.getColor(R.color.c_2b2218))
                cTypeTv.text = resources.getString(R.string.use_coupons_type_knock)
                expressTv.setText(R.string.coupons_knock_text)
                priceTv.setTextColor(resources.getColor(R.color.ff531a))
            }
            2 -> {
                titleRl.setBackgroundResource(R.drawable.image_coupons_detail_discount)
                shopTitleTv.setTextColor(resources.getColor(R.color.white))
                validTv.setTextColor(resources.getColor(R.color.white))
                cTypeTv.setTextColor(resources.getColor(R.color.white))
                cTypeTv.text = resources.getString(R.string.use_coupons_type_discount)
                expressTv.setText(R.string.coupons_discount_text)
                priceTv.setTextColor(resources.getColor(R.color.c_48c78b))
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The lookup runs on every resume, so coming back from another screen reloads the coupon.
        couponsDetailUseActivityPresent?.searchCouponDetail(cId)
    }

    override fun refreshUI(couponDetailInfo: CouponDetailInfo?) {
        // A null response leaves every view as it was.
        couponDetailInfo?.run {
            useId = id
            // Each millisecond timestamp is turned into a Calendar by Utils and shown as a
            // four-digit year, then a two-digit month and day, separated by dots.
            val start = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Utils.millisecondToCalendar(validStartTime).time)
            val end = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Utils.millisecondToCalendar(validEndTime).time)
            shopTitleTv.text = stoName
            validTv.text = String.format(resources.getString(R.string.use_coupons_valid_time), start, end)
            when (this@CouponsDetailUseActivity.type) {
                1 -> {
                    // Two decimals are used here, so a usedAmount of 10 is shown as "10.00".
                    priceTv.text = String.format("%.2f", usedAmount)
                    // A zero withAmount selects the text with no spending condition; any other
                    // value fills withAmount into the condition text.
                    if (withAmount == 0f)
                        conditionsTv.text = getString(R.string.my_coupons_knock_all_text)
                    else
                        conditionsTv.text = String.format(getString(R.string.my_coupons_discount_condition_text), withAmount)
                }
                2 -> {
                    // One decimal is used for the discount value, so 8.5 is shown as "8.5" and 8
                    // is shown as "8.0".
                    priceTv.text = String.format("%.1f", usedAmount)
                    if (withAmount == 0f)
                        conditionsTv.text = getString(R.string.my_coupons_discount_all_text)
                    else
                        conditionsTv.text = String.format(getString(R.string.my_coupons_discount_condition_text), withAmount)
                }
            }
            // The coupon number, shop phone and shop address are set whatever the type.
            idTv.text = couponNumber
            phoneTv.text = stoPhone
            addressTv.text = stoAddr
        }
    }

    /**
     * This lets the presenter, through the view interface, close the screen.
     */
    override fun acFinish() {
        finish()
    }
}
