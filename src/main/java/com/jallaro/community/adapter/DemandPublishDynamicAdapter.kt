/*
 * Renders a feed of company posts from a list of DemandPublishEntity, with every row a DynamicVH
 * built from item_demand_dynamic_layout. Binding fills the parts in order: the company header (a
 * circle-cropped logo, the name, a type label chosen from companyType and the description), then
 * the post type, an optional goods card with prices, the date and read count, and finally the post
 * pictures. Pictures appear as one single image, as a three-column grid driven by a nested
 * DemandPublishDynamicItemPicAdapter, or not at all, depending on how many there are. Each
 * visibility the bind touches is set in both directions, because holders are recycled between
 * rows.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jallaro.community.R
import com.jallaro.community.entity.DemandPublishEntity
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.OnIntervalClickListener

/**
 * The list is kept by reference, and this adapter never modifies it.
 */
class DemandPublishDynamicAdapter(context: Context, dataList: ArrayList<DemandPublishEntity>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext = context
    private val mDataList = dataList

    /**
     * Holds the views of one feed row, grouped by block: company header, post type, goods card and
     * post pictures.
     */
    class DynamicVH(v: View) : RecyclerView.ViewHolder(v) {
        //企业信息
        val cLogoIv: ImageView = v.findViewById(R.id.iv_dp_company_logo)
        val focusTv: TextView = v.findViewById(R.id.tv_dp_company_focus_on)
        val cNameTv: TextView = v.findViewById(R.id.tv_dp_company_company_name)
        val cDirectionTv: TextView = v.findViewById(R.id.tv_dp_company_direction)
        val cTypeTv: TextView = v.findViewById(R.id.tv_dp_company_type)
        val enterCRl: RelativeLayout = v.findViewById(R.id.rl_dp_company_detail)

        //S、需求类型
        val cSTypeTv: TextView = v.findViewById(R.id.tv_dp_type)

        //S、商品信息
        val goodsInfoRl: RelativeLayout = v.findViewById(R.id.rl_dp_goods_info)
        val goodsPicIv: ImageView = v.findViewById(R.id.iv_dp_goods_pic)
        val goodsTitleTv: TextView = v.findViewById(R.id.tv_dp_goods_title)
        val goodsOldPriceTv: TextView = v.findViewById(R.id.tv_dp_goods_old_price)
        val goodsNewPriceTv: TextView = v.findViewById(R.id.tv_dp_goods_new_price)

        //S、公司动态
        val dynamicCreateDateTv: TextView = v.findViewById(R.id.tv_dp_create_date)
        val dynamicReadNumTv: TextView = v.findViewById(R.id.tv_dp_read_num)
        val dynamicPicRv: RecyclerView = v.findViewById(R.id.rv_dp_image_view)
        val dynamicSinglePicIv: ImageView = v.findViewById(R.id.iv_dp_goods_single)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DynamicVH(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_demand_dynamic_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = mDataList[position]
        // Only DynamicVH is ever created, so this check passes for every row. It is there to
        // smart-cast holder.
        if (holder is DynamicVH) {
            // Glide cancels any load still pending on a recycled ImageView before starting this
            // one, so a row never ends up with another row's logo.
            Glide.with(mContext).load(info.logoUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.cLogoIv)
            holder.cNameTv.text = info.companyName
            // Maps the numeric type code to a label. Codes 1 to 7 each have their own string, and
            // any other value, such as 0 or 8, falls through to the "other" label.
            holder.cTypeTv.text = when (info.companyType) {
                1 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_bs_content)
                }
                2 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_ls_content)
                }
                3 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_cs_content)
                }
                4 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_b_sell_content)
                }
                5 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_h_content)
                }
                6 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_play_drink_content)
                }
                7 -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_salon_content)
                }
                else -> {
                    mContext.getString(R.string.home_demand_publish_fc_item_other_content)
                }
            }

            holder.cDirectionTv.text = info.companyDescription
            //关注
            holder.focusTv.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(view: View?) {

                }
            })
            //企业详情
            holder.enterCRl.setOnClickListener(object : OnIntervalClickListener() {
                override fun intervalClick(view: View?) {
                }
            })
            //S、商品显示隐藏
            holder.cSTypeTv.text = info.companyDynamicTypeStr
            // When goodInfo is null, the whole goods card is hidden and none of its child views
            // are touched.
            if (info.goodInfo == null) {
                holder.goodsInfoRl.visibility = View.GONE
            } else {
                //S、显示商品信息
                holder.goodsInfoRl.visibility = View.VISIBLE
                val goodInfo = info.goodInfo!!
                // The 5dp corner radius is converted to pixels for the screen's density before the
                // RoundedCorners transform is built.
                Glide.with(mContext).load(goodInfo.goodsPicUrl)
                    .apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(
                                Utils.dip2Px(
                                    mContext,
                                    5f
                                )
                            )
                        )
                    ).into(holder.goodsPicIv)
                holder.goodsTitleTv.text = goodInfo.goodsTitle
                holder.goodsNewPriceTv.text =
                    String.format(mContext.getString(R.string.app_price_yang_one), goodInfo.newPrice)
                // An old price of exactly 0 means there is no former price. For example, an
                // oldPrice of 0f hides the struck-out view, while 12.5f shows it formatted the
                // same way as the new price.
                if (goodInfo.oldPrice != 0f) {
                    holder.goodsOldPriceTv.visibility = View.VISIBLE
                    // Adds strike-through to the paint's other flags, such as anti-aliasing.
                    holder.goodsOldPriceTv.paint.flags = holder.goodsOldPriceTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.goodsOldPriceTv.text = String.format(
                        mContext.getString(R.string.app_price_yang_one),
                        goodInfo.oldPrice
                    )
                } else {
                    holder.goodsOldPriceTv.visibility = View.GONE
                }
            }
            //S、公司动态
            holder.dynamicCreateDateTv.text = Utils.millisecondToHourMin(info.createTime)
            // The browse count is the only argument passed to the read-number format string.
            holder.dynamicReadNumTv.text =
                String.format(
                    mContext.getString(R.string.home_demand_publish_dynamic_read_num),
                    info.browseTime
                )
            //要判断下是显示一张的图片还是展示图片列表

            holder.dynamicPicRv.adapter = DemandPublishDynamicItemPicAdapter(
                mContext,
                info.companyDynamicPicList
            )
            // A new picture adapter and a three-column vertical grid are both set on every bind.
            // This means a recycled holder never keeps the previous row's pictures, even when the
            // grid ends up hidden.
            holder.dynamicPicRv.layoutManager =
                GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false)
            // The picture count picks the layout: exactly one picture goes alone into
            // dynamicSinglePicIv, two or more use the grid, and an empty list hides both. For
            // example, 4 pictures fill one grid row of three plus one cell of the next row.
            if (info.companyDynamicPicList.size == 1) {
                holder.dynamicPicRv.visibility = View.GONE
                holder.dynamicSinglePicIv.visibility = View.VISIBLE
                Glide.with(mContext).load(info.companyDynamicPicList[0])
                    .into(holder.dynamicSinglePicIv)
            } else if (info.companyDynamicPicList.size > 1) {
                holder.dynamicPicRv.visibility = View.VISIBLE
                holder.dynamicSinglePicIv.visibility = View.GONE

            } else {
                holder.dynamicPicRv.visibility = View.GONE
                holder.dynamicSinglePicIv.visibility = View.GONE
            }
        }
    }

    /**
     * There is one row per entity, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return mDataList.size
    }
}
