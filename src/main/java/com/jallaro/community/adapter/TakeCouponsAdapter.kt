/*
 * Shows a list of coupons in a RecyclerView, using one of two row layouts chosen by each coupon's
 * type. getItemViewType maps type 2 to the discount layout (view type 0) and type 1 to the knock
 * layout (view type 1), and onCreateViewHolder inflates the matching holder. onBindViewHolder
 * looks the coupon id up in the store from Utils.getCouponsMMKV() to decide whether it has been
 * taken. That result sets the button label and the state image, and picks which Action method a
 * click calls. Clicks reach a listener only after setAction has been called.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.OnIntervalClickListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TakeCouponsAdapter(private val mContext: Context, couponsList: List<TakeCouponsInfo>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val dataList = couponsList
    /**
     * Stays null until setAction is called, and the safe calls below make clicks do nothing while
     * it is null.
     */
    private var useAction:Action? = null
    /**
     * Looks up the discount row's views once per holder so that rebinding does not search the view
     * tree again.
     */
    class DiscountCouponsVH(v: View): RecyclerView.ViewHolder(v) {
        val shopNameTv = v.findViewById<TextView>(R.id.tv_coupons_shop_name)
        val discountPTv = v.findViewById<TextView>(R.id.tv_discount_price)
        val discountRuleTv = v.findViewById<TextView>(R.id.tv_discount_rule_text)
        val discountTimeTv = v.findViewById<TextView>(R.id.tv_discount_date_text)
        val shopAddressTv = v.findViewById<TextView>(R.id.tv_coupons_shop_address)
        val useTv = v.findViewById<TextView>(R.id.tv_use_text)
        val takeStateIv = v.findViewById<ImageView>(R.id.iv_take_state_image)
    }

    /**
     * Uses the same ids as the discount row for shop name, address, button and state image, but
     * its own ids for price, rule and date.
     */
    class KnockCouponsVH(v: View): RecyclerView.ViewHolder(v) {
        val shopNameTv = v.findViewById<TextView>(R.id.tv_coupons_shop_name)
        val knockPTv = v.findViewById<TextView>(R.id.tv_knock_price)
        val knockRuleTv = v.findViewById<TextView>(R.id.tv_knock_rule_text)
        val knockTimeTv = v.findViewById<TextView>(R.id.tv_knock_date_text)
        val shopAddressTv = v.findViewById<TextView>(R.id.tv_coupons_shop_address)
        val useTv = v.findViewById<TextView>(R.id.tv_use_text)
        val takeStateIv = v.findViewById<ImageView>(R.id.iv_take_state_image)
    }

    fun setAction(action: Action) {
        useAction = action
    }

    /**
     * use receives the coupon id and its type, while take receives only the id.
     */
    interface Action {
        fun use(id: String, type:Int)
        fun take(id: String)
    }

    /**
     * Any view type other than 0 or 1, such as the -1 returned for an unknown coupon type, throws
     * NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            //折扣券
            0 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_take_discount_coupons_layout, parent, false)
                return DiscountCouponsVH(view)
            }
            //抵扣券
            1 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_take_knock_coupons_layout, parent, false)
                return KnockCouponsVH(view)
            }
            else -> throw NullPointerException()
        }

    }

    /**
     * Coupon type 1 maps to 1 and type 2 maps to 0, so a coupon of type 3 yields -1.
     */
    override fun getItemViewType(position: Int): Int {
        var viewType = -1
        val couponsInfo = dataList[position]
        when(couponsInfo.type) {
            1 -> {
                viewType = 1
            }
            2 -> {
                viewType = 0
            }
        }
        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Date(Long) reads the valid times as epoch milliseconds, and the pattern gives
        // dot-separated year, month and day, joined below as "start - end".
        val f = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val couponsInfo = dataList[position]
        val startTimeStr = f.format(Date(couponsInfo.validStartTime))
        val endTimeStr = f.format(Date(couponsInfo.validEndTime))
        val validDate = "$startTimeStr - $endTimeStr"
        // A coupon counts as taken when the stored int for its id is anything but -1; if
        // getCouponsMMKV() returns null, the safe call yields null, which also differs from -1.
        val isTake =  Utils.getCouponsMMKV()?.decodeInt(couponsInfo.couponId, -1) != -1
        if (holder is DiscountCouponsVH) {
            holder.shopNameTv.text = couponsInfo.stoName
            // A withAmount of 0f means there is no spending threshold; otherwise a value such as
            // 50.0 is formatted into the condition string.
            val discountStr = if (couponsInfo.withAmount == 0f) {
                mContext.getString(R.string.my_coupons_discount_all_text)
            } else {
                String.format(
                    mContext.getString(R.string.my_coupons_discount_condition_text), couponsInfo.withAmount)
            }

            holder.discountRuleTv.text = discountStr
            holder.discountPTv.text = couponsInfo.usedAmount.toString()
            holder.discountTimeTv.text = validDate
            holder.shopAddressTv.text = couponsInfo.stoAddr
            // A new listener is set on every bind so a recycled row never acts on its previous
            // coupon; isTake is captured here, so the row needs a rebind after the coupon is
            // taken.
            holder.useTv.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(view: View?) {
                    if (isTake) {
                        // couponId!! throws if the coupon has no id.
                        useAction?.use(couponsInfo.couponId!!, couponsInfo.type)
                    } else {
                        useAction?.take(couponsInfo.couponId!!)
                    }
                }
            })
            // Both branches set the label and the visibility because recycled holders keep
            // whatever values they were last given.
            if (!isTake) {
                holder.useTv.text = mContext.getString(R.string.my_coupons_take_text)
                holder.takeStateIv.visibility = View.GONE
            } else {
                holder.useTv.text = mContext.getString(R.string.my_coupons_use_text)
                holder.takeStateIv.visibility = View.VISIBLE
            }
        } else if (holder is KnockCouponsVH) {
            holder.shopNameTv.text = couponsInfo.stoName
            // The knock row has its own "all" text but shares the discount row's condition format
            // string.
            val discountStr = if (couponsInfo.withAmount == 0f) {
                mContext.getString(R.string.my_coupons_knock_all_text)
            } else {
                String.format(
                    mContext.getString(R.string.my_coupons_discount_condition_text), couponsInfo.withAmount)
            }
            holder.knockRuleTv.text = discountStr
            holder.knockPTv.text = couponsInfo.usedAmount.toString()
            holder.knockTimeTv.text = validDate
            holder.shopAddressTv.text = couponsInfo.stoAddr
            holder.useTv.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(view: View?) {
                    if (isTake) {
                        useAction?.use(couponsInfo.couponId!!, couponsInfo.type)
                    } else {
                        useAction?.take(couponsInfo.couponId!!)
                    }
                }
            })
            if (!isTake) {
                holder.useTv.text = mContext.getString(R.string.my_coupons_take_text)
                holder.takeStateIv.visibility = View.GONE
            } else {
                holder.useTv.text = mContext.getString(R.string.my_coupons_use_text)
                holder.takeStateIv.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
