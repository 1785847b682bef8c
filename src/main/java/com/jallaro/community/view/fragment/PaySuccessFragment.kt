/*
 * Shows the payment result screen: newInstance packs cost, time in minutes, a pay type code and an
 * order id into the fragment arguments, and onActivityCreated reads them back to fill the labels.
 * onCreateView sets the lateinit view fields, so it must run before onActivityCreated touches
 * them. The two buttons open the paid order's confirmation screen or MainActivity, and a one-image
 * banner is bound to this fragment's lifecycle.
 */
package com.jallaro.community.view.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.BannerDataBean
import com.jallaro.community.enums.PayType
import com.jallaro.community.interfaces.view.fragment.PaySuccessFragmentView
import com.jallaro.community.view.activity.ConfirmOrderActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.widget.OnIntervalClickListener
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class PaySuccessFragment : BasicFragment(), PaySuccessFragmentView {

    private lateinit var totalCostTv: TextView
    private lateinit var totalTimeTv: TextView
    private lateinit var payTypeTv: TextView
    private lateinit var orderDetailTv: TextView
    private lateinit var homeTv: TextView
    private var banner: Banner<BannerDataBean, BannerImageAdapter<BannerDataBean>>? = null

    /**
     * Only one local drawable, so the banner always has exactly one page.
     */
    private val bannerDataList = listOf(
        BannerDataBean(R.drawable.image_pay_success_banner)
    )

    companion object {
        // The argument keys written here must match the ones read in onActivityCreated; a fragment
        // built without this method has no arguments and fails at the first arguments!! there.
        fun newInstance(
            totalCost: Float,
            totalTime: Int,
            payType: Int,
            orderId: String
        ): PaySuccessFragment {
            Log.e(
                "newInstance",
                "payType:$payType   totalCost:$totalCost   totalTime:$totalTime"
            )
            val args = Bundle()
            args.putFloat("pay_order_info_total_cost", totalCost)
            args.putInt("pay_order_info_total_time", totalTime)
            args.putInt("pay_order_info_pay_type", payType)
            args.putString("now_pay_order_id", orderId)
            val mFragment = PaySuccessFragment()
            mFragment.arguments = args
            return mFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.activity_pay_success_layout, container, false)
        totalCostTv = mView.findViewById(R.id.tv_pay_success_price)
        totalTimeTv = mView.findViewById(R.id.tv_pay_success_park_time)
        payTypeTv = mView.findViewById(R.id.tv_pay_success_pay_type)
        orderDetailTv = mView.findViewById(R.id.tv_pay_success_order_detail)
        homeTv = mView.findViewById(R.id.tv_pay_success_back_home)
        banner = mView.findViewById(R.id.pay_success_banner)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each missing key falls back to -1 (or "" for the order id), and the log below records
        // what was actually read.
        val payType = arguments!!.getInt("pay_order_info_pay_type", -1)
        val totalCost = arguments!!.getFloat("pay_order_info_total_cost", -1f)
        val totalTime = arguments!!.getInt("pay_order_info_total_time", -1)
        // getString with a default is still typed nullable in Kotlin, hence the !!.
        val payOrderId = arguments!!.getString("now_pay_order_id", "")!!
        Log.e(
            "onActivityCreated",
            "payType:$payType   totalCost:$totalCost   totalTime:$totalTime  payOrderId:$payOrderId"
        )
        // Any code other than ALIPAY's, including the -1 default, is shown with the WEIXIN_PAY
        // label.
        payTypeTv.text = if (payType == PayType.ALIPAY.type) PayType.ALIPAY.typeStr else PayType.WEIXIN_PAY.typeStr
        // totalTime is taken as minutes: 135 gives "2小时15分钟", and %2d pads single-digit minutes
        // with a space, so 5 gives " 5".
        totalTimeTv.text = "%d小时%2d分钟".format(totalTime / 60, totalTime % 60)
        // Two decimal places, so 12.5 shows as "12.50".
        totalCostTv.text = "%.2f".format(totalCost)

        orderDetailTv.setOnClickListener(object :OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Uses the order id read above, so the confirmation screen shows the order that
                // was just paid.
                ConfirmOrderActivity.startAction(requireContext(), payOrderId)
            }
        })

        homeTv.setOnClickListener(object :OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                val intent = Intent(activity, MainActivity::class.java)
                startActivity(intent)
            }
        })

        // The ?. calls skip all setup if the layout has no banner view; the lifecycle observer
        // lets the banner follow this fragment's lifecycle.
        banner?.addBannerLifecycleObserver(this)?.setAdapter(object :
            BannerImageAdapter<BannerDataBean>(bannerDataList) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: BannerDataBean,
                position: Int,
                size: Int
            ) {
                // Glide is scoped to the item view and loads the drawable resource id from the
                // bean.
                Glide.with(holder.itemView)
                    .load(data.imageRes)
                    .into(holder.imageView)
            }
        })
    }

}
