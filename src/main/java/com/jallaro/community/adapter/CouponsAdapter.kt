/*
 * Shows a list of CouponsInfo records in a RecyclerView, picking one of four row layouts from each
 * record's state and coupon type. getItemViewType turns state 1 into view type 0 or 1 according to
 * the coupon type, and passes every other state through unchanged as the view type. While doing
 * this it also writes each state-1 coupon id into a key-value store. onCreateViewHolder inflates
 * the layout and holder that match the view type, and onBindViewHolder fills in the text. Only the
 * two unused-coupon rows get a use button, which hands the bound record to whatever UseAction was
 * last given to setAction.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.OnIntervalClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 我的优惠券列表适配器
 */
class CouponsAdapter(context: Context, couponsList: List<CouponsInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used for inflating rows, reading string resources and converting dp to pixels.
     */
    private val mContext = context
    /**
     * Held as the same list reference that was passed in. getItemCount and every bind read it
     * directly, so any change to the list needs a matching adapter notify call.
     */
    private val dataList = couponsList
    /**
     * Stays null until setAction is called; clicks made before then do nothing.
     */
    private var useAction: UseAction? = null

    /**
     * 设置优惠券使用按钮点击事件
     */
    fun setAction(action: UseAction) {
        // Replaces any earlier action. Listeners on rows that are already bound read this field at
        // click time, so they use the new action without being rebound.
        useAction = action
    }

    /**
     * The viewType values come from getItemViewType: 0 is the discount row, 1 the knock row, 2 the
     * used row and 3 the overdue row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rVVH = when (viewType) {
            0 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_discount_coupons_layout, parent, false)
                DiscountCouponsVH(view)
            }
            1 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_knock_coupons_layout, parent, false)
                KnockCouponsVH(view)
            }
            2 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_used_coupons_layout, parent, false)
                UsedCouponsVH(view)
            }
            3 -> {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_overdue_coupons_layout, parent, false)
                OverdueCouponsVH(view)
            }
            else -> null
        }
        // A view type outside 0 to 3 leaves rVVH null, and the !! then throws a
        // NullPointerException. For example, state 1 with a coupon type other than 1 or 2 yields
        // -1, and so does any state value other than 2 or 3.
        return rVVH!!
    }

    /**
     * Mapping: state 1 with type 1 gives 1, state 1 with type 2 gives 0, state 2 gives 2 and state
     * 3 gives 3. Any other state value is returned as it is.
     */
    override fun getItemViewType(position: Int): Int {
        var type = -1
        val couponsInfo = dataList[position]
        when (couponsInfo.state) {
            1 -> {
                // 记录未使用的优惠券
                val couponsMMKV = Utils.getCouponsMMKV()
                couponsMMKV?.encode(couponsInfo.id, 1)
                // The numbers are crossed over: coupon type 1 becomes view type 1 (knock row), and
                // coupon type 2 becomes view type 0 (discount row).
                type = if (couponsInfo.type == 1) {
                    1
                } else if (couponsInfo.type == 2) {
                    0
                } else {
                    -1
                }
            }
            else -> type = couponsInfo.state
        }
        return type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A new formatter is created on each bind, using the yyyy.MM.dd pattern and the device's
        // default locale and time zone.
        val f = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val couponsInfo = dataList[position]
        // Date(long) treats validStartTime and validEndTime as epoch milliseconds.
        val startTimeStr = f.format(Date(couponsInfo.validStartTime))
        val endTimeStr = f.format(Date(couponsInfo.validEndTime))
        // The two dates are joined with a hyphen, which gives text shaped like
        // yyyy.MM.dd-yyyy.MM.dd.
        val validDate = "$startTimeStr-$endTimeStr"
        when (holder) {
            is DiscountCouponsVH -> {
                holder.shopNameTv.text = couponsInfo.stoName
                // A withAmount of exactly 0 selects the "all" text. Any other amount fills the
                // condition template with withAmount, while the big price label shows usedAmount.
                val discountStr = if (couponsInfo.withAmount == 0f) {
                    mContext.getString(R.string.my_coupons_discount_all_text)
                } else {
                    val string = mContext.getString(R.string.my_coupons_discount_condition_text)
                    String.format(string, couponsInfo.withAmount)
                }
                holder.discountRuleTv.text = discountStr
                // The price label shows usedAmount through a plain toString, with no currency or
                // decimal formatting.
                holder.discountPTv.text = couponsInfo.usedAmount.toString()
                holder.discountTimeTv.text = validDate
                holder.shopAddressTv.text = couponsInfo.stoAddr
                // The listener is replaced on every bind, so a recycled row's button sends this
                // position's record and not the one it showed before.
                holder.useTv.setOnClickListener(object : OnIntervalClickListener() {
                    override fun intervalClick(view: View?) {
                        useAction?.click(couponsInfo)
                    }
                })
            }
            is KnockCouponsVH -> {
                holder.shopNameTv.text = couponsInfo.stoName
                // Follows the same withAmount rule as the discount branch.
                val discountStr = if (couponsInfo.withAmount == 0f) {
                    mContext.getString(R.string.my_coupons_discount_all_text)
                } else {
                    val string = mContext.getString(R.string.my_coupons_discount_condition_text)
                    String.format(string, couponsInfo.withAmount)
                }
                holder.knockRuleTv.text = discountStr
                holder.knockPTv.text = couponsInfo.usedAmount.toString()
                holder.knockTimeTv.text = validDate
                holder.shopAddressTv.text = couponsInfo.stoAddr
                holder.useTv.setOnClickListener(object : OnIntervalClickListener() {
                    override fun intervalClick(view: View?) {
                        useAction?.click(couponsInfo)
                    }
                })
            }
            is UsedCouponsVH -> {
                // A fresh RelativeLayout.LayoutParams begins with no rules. This keeps a recycled
                // holder from carrying over an END_OF rule from an earlier type-1 binding. Width
                // and height are copied, and the top, right and bottom margins are copied when the
                // old params are MarginLayoutParams; otherwise they are 0.
                val lp = RelativeLayout.LayoutParams(
                    holder.usedPTv.layoutParams.width,
                    holder.usedPTv.layoutParams.height
                )
                // Type 1 hides the discount view, shows the unit view, sets a 2dp start margin,
                // and places the price after the unit view and below the type label.
                if (couponsInfo.type == 1) {
                    holder.usedDTv.visibility = View.GONE
                    holder.usedUnitTv.visibility = View.VISIBLE
                    lp.setMargins(
                        Utils.dip2Px(mContext, 2F),
                            (holder.usedPTv.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                            (holder.usedPTv.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                            (holder.usedPTv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                    lp.addRule(RelativeLayout.END_OF, R.id.tv_used_unit)
                    lp.addRule(RelativeLayout.BELOW, R.id.tv_coupons_type)
                } else if (couponsInfo.type == 2) {
                    holder.usedUnitTv.visibility = View.GONE
                    holder.usedDTv.visibility = View.VISIBLE
                    lp.setMargins(
                        Utils.dip2Px(mContext, 12F),
                        (holder.usedPTv.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        (holder.usedPTv.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                        (holder.usedPTv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                    lp.addRule(RelativeLayout.BELOW, R.id.tv_coupons_type)
                }
                // When the type is neither 1 nor 2, lp still replaces the old params, so the price
                // view ends up with no rules and zero margins. The unit and discount views also
                // keep whatever visibility the last binding gave them.
                holder.usedPTv.layoutParams = lp
                holder.shopNameTv.text = couponsInfo.stoName
                val discountStr = if (couponsInfo.withAmount == 0f) {
                    mContext.getString(R.string.my_coupons_discount_all_text)
                } else {
                    val string = mContext.getString(R.string.my_coupons_discount_condition_text)
                    String.format(string, couponsInfo.withAmount)
                }
                holder.usedRuleTv.text = discountStr
                // The used row has no use button, so no click listener is set here.
                holder.usedPTv.text = couponsInfo.usedAmount.toString()
                holder.usedTimeTv.text = validDate
                holder.shopAddressTv.text = couponsInfo.stoAddr
            }
            is OverdueCouponsVH -> {
                // Uses the same params rebuild as the used row, with the overdue views and the
                // tv_over_due_unit anchor.
                val lp = RelativeLayout.LayoutParams(
                    holder.overduePTv.layoutParams.width,
                    holder.overduePTv.layoutParams.height
                )
                if (couponsInfo.type == 1) {
                    holder.overdueDTv.visibility = View.GONE
                    holder.overdueUnitTv.visibility = View.VISIBLE
                    lp.setMargins(
                        Utils.dip2Px(mContext, 2F),
                        (holder.overduePTv.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        (holder.overduePTv.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                        (holder.overduePTv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                    lp.addRule(RelativeLayout.END_OF, R.id.tv_over_due_unit)
                    lp.addRule(RelativeLayout.BELOW, R.id.tv_coupons_type)
                } else if (couponsInfo.type == 2) {
                    // The visibility lines are in the opposite order from the used branch, but the
                    // end state is the same: discount shown, unit hidden.
                    holder.overdueDTv.visibility = View.VISIBLE
                    holder.overdueUnitTv.visibility = View.GONE
                    lp.setMargins(
                        Utils.dip2Px(mContext, 12F),
                            (holder.overduePTv.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                            (holder.overduePTv.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                            (holder.overduePTv.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                    lp.addRule(RelativeLayout.BELOW, R.id.tv_coupons_type)
                }
                holder.overduePTv.layoutParams = lp
                holder.shopNameTv.text = couponsInfo.stoName
                val discountStr = if (couponsInfo.withAmount == 0f) {
                    mContext.getString(R.string.my_coupons_discount_all_text)
                } else {
                    val string = mContext.getString(R.string.my_coupons_discount_condition_text)
                    String.format(string, couponsInfo.withAmount)
                }
                holder.overdueRuleTv.text = discountStr
                holder.overduePTv.text = couponsInfo.usedAmount.toString()
                holder.overdueTimeTv.text = validDate
                holder.shopAddressTv.text = couponsInfo.stoAddr
            }
        }
    }

    /**
     * An empty list shows no rows, and then neither getItemViewType nor the store writes run.
     */
    override fun getItemCount(): Int = dataList.size

    /**
     * 折扣券viewHolder
     */
    class DiscountCouponsVH(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Used for view type 0, which covers state 1 with coupon type 2.
         */
        val shopNameTv = v.findViewById<TextView>(R.id.tv_coupons_shop_name)
        /**
         * Shows usedAmount as text.
         */
        val discountPTv: TextView = v.findViewById<TextView>(R.id.tv_discount_price)
        val discountRuleTv: TextView = v.findViewById<TextView>(R.id.tv_discount_rule_text)
        val discountTimeTv: TextView = v.findViewById<TextView>(R.id.tv_discount_date_text)
        val shopAddressTv: TextView = v.findViewById<TextView>(R.id.tv_coupons_shop_address)
        val useTv: TextView = v.findViewById<TextView>(R.id.tv_use_text)
    }

    /**
     * 砍价券viewHolder
     */
    class KnockCouponsVH(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Used for view type 1, which covers state 1 with coupon type 1.
         */
        val shopNameTv = v.findViewById<TextView>(R.id.tv_coupons_shop_name)
        val knockPTv: TextView = v.findViewById<TextView>(R.id.tv_knock_price)
        val knockRuleTv: TextView = v.findViewById<TextView>(R.id.tv_knock_rule_text)
        val knockTimeTv: TextView = v.findViewById<TextView>(R.id.tv_knock_date_text)
        val shopAddressTv: TextView = v.findViewById<TextView>(R.id.tv_coupons_shop_address)
        val useTv: TextView = v.findViewById<TextView>(R.id.tv_use_text)
    }

    /**
     * 已使用优惠券viewHolder
     */
    class UsedCouponsVH(v: View) : RecyclerView.ViewHolder(v) {
        val shopNameTv = v.findViewById<TextView>(R.id.tv_coupons_shop_name)
        /**
         * Shown only for coupon type 1. The price view is then placed after it by its id.
         */
        val usedUnitTv: TextView = v.findViewById<TextView>(R.id.tv_used_unit)
        val usedPTv: TextView = v.findViewById<TextView>(R.id.tv_used_price)
        /**
         * Shown only for coupon type 2. For type 1 it is hidden, and the price view gets the 12dp
         * margin only when type 2 is bound.
         */
        val usedDTv: TextView = v.findViewById<TextView>(R.id.tv_used_discount)
        val usedRuleTv: TextView = v.findViewById<TextView>(R.id.tv_used_rule_text)
        val usedTimeTv: TextView = v.findViewById<TextView>(R.id.tv_used_date_text)
        val shopAddressTv: TextView = v.findViewById<TextView>(R.id.tv_coupons_shop_address)
    }

    /**
     * 过期优惠券viewHolder
     */
    class OverdueCouponsVH(v: View) : RecyclerView.ViewHolder(v) {
        val shopNameTv = v.findViewById<TextView>(R.id.tv_coupons_shop_name)
        /**
         * Declared without an explicit type, so it has the platform type TextView! instead of a
         * non-null TextView. It is the anchor for the overdue price's END_OF rule.
         */
        val overdueUnitTv = v.findViewById<TextView>(R.id.tv_over_due_unit)
        val overduePTv: TextView = v.findViewById<TextView>(R.id.tv_overdue_price)
        val overdueDTv: TextView = v.findViewById<TextView>(R.id.tv_overdue_discount)
        val overdueRuleTv: TextView = v.findViewById<TextView>(R.id.tv_overdue_rule_text)
        val overdueTimeTv: TextView = v.findViewById<TextView>(R.id.tv_overdue_date_text)
        val shopAddressTv: TextView = v.findViewById<TextView>(R.id.tv_coupons_shop_address)
    }

    /**
     * 优惠券使用按钮点击事件
     */
    interface UseAction {
        /**
         * Receives the record bound to the row whose use button was clicked. Only rows of view
         * type 0 and 1 have a button that calls this.
         */
        fun click(couponsInfo: CouponsInfo)
    }

}
