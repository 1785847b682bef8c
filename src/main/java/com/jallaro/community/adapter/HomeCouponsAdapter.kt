/*
 * Binds coupon entries to cards in a RecyclerView. Each bind fills in a usage rule and an amount,
 * then styles the card by coupon type. Type 1 shows the unit view, hides the discount view and
 * places the amount directly after the unit. Type 2 does the reverse, adds a fixed left margin,
 * and uses its own colour and label.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.utils.Utils

class HomeCouponsAdapter(context: Context, couponsList: List<TakeCouponsInfo>):
RecyclerView.Adapter<HomeCouponsAdapter.HomeCouponsVH>(){

    private val mContext = context
    private val dataList = couponsList


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCouponsVH {
        val vh = LayoutInflater.from(mContext).inflate(R.layout.item_home_coupons_layout,parent,false)
        return HomeCouponsVH(vh)
    }

    override fun onBindViewHolder(holder: HomeCouponsVH, position: Int) {
        val couponsInfo = dataList[position]
        // A withAmount of exactly 0f picks the unconditional text. Any other value, for example
        // 100f, is passed as the single argument to the conditional resource string, so that
        // string must hold a format specifier that accepts a Float.
        val discountRuleStr: String = if (couponsInfo.withAmount == 0f){
            mContext.getString(R.string.my_coupons_discount_all_text)
        }else{
            var str = mContext.getString(R.string.my_coupons_discount_condition_text)
            String.format(str,couponsInfo.withAmount)
        }
        Log.e("HomeCouponsAdapter",discountRuleStr)
        holder.discountRuleTv.text = discountRuleStr
        // usedAmount is shown through toString(), so no unit or rounding is applied here.
        holder.numberTv.text = couponsInfo.usedAmount.toString()
        if (couponsInfo.type == 1){
            holder.unitTv.visibility = View.VISIBLE
            holder.discountTv.visibility = View.GONE
            // New params are built instead of editing the old ones, so a holder recycled from the
            // other coupon type loses any earlier rule. Width, height and the top, right and
            // bottom margins are copied over, and each margin falls back to 0 when the current
            // params carry none.
            val numberLayoutParams: RelativeLayout.LayoutParams = holder.numberTv.run {
                RelativeLayout.LayoutParams(this.layoutParams.width,this.layoutParams.height).apply {
                    setMargins(Utils.dip2Px(mContext,0f),
                        (this@run.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        (this@run.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                        (this@run.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                    // Anchoring to the unit view puts the amount directly after it, which is why
                    // the left margin above is zero.
                    addRule(RelativeLayout.END_OF,R.id.tv_home_coupons_unit)
                }
            }
            holder.numberTv.layoutParams = numberLayoutParams
            holder.couponTypeTv.setBackgroundResource(R.drawable.bg_stroke_0_5_all_radius_3_ff531a)
            holder.couponTypeTv.setTextColor(mContext.resources.getColor(R.color.ff531a))
            holder.couponTypeTv.text = mContext.getString(R.string.home_coupons_type_knock_text)
        }else if (couponsInfo.type == 2){
            holder.unitTv.visibility = View.GONE
            holder.discountTv.visibility = View.VISIBLE
            // This is the same rebuild as the type 1 branch, but with a 14 dp left margin
            // converted by Utils.dip2Px. There is no END_OF rule, because the unit view is hidden
            // in this case.
            val numberLayoutParams: RelativeLayout.LayoutParams = holder.numberTv.run {
                RelativeLayout.LayoutParams(this.layoutParams.width,this.layoutParams.height).apply {
                    setMargins(Utils.dip2Px(mContext,14f),
                        (this@run.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        (this@run.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                        (this@run.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                }
            }
            holder.numberTv.layoutParams = numberLayoutParams
            holder.couponTypeTv.setBackgroundResource(R.drawable.bg_stroke_0_5_all_radius_3_48c78b)
            holder.couponTypeTv.setTextColor(mContext.resources.getColor(R.color.c_48c78b))
            holder.couponTypeTv.text = mContext.getString(R.string.home_coupons_type_discount_text)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class HomeCouponsVH(v: View):RecyclerView.ViewHolder(v){
        val unitTv: TextView = v.findViewById(R.id.tv_home_coupons_unit)
        val numberTv: TextView = v.findViewById(R.id.tv_home_coupons_number)
        val discountTv: TextView = v.findViewById(R.id.tv_home_coupons_discount)
        val discountRuleTv: TextView = v.findViewById(R.id.tv_home_coupons_rule)
        val couponTypeTv: TextView = v.findViewById(R.id.tv_home_coupons_type)
    }

}
