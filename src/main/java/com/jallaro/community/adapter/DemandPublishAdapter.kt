/*
 * Shows one row per DemandPublishFunctionInfo, made of an icon loaded by Glide and a text
 * resource, and reports taps back by position. The caller passes in the list and registers an
 * ItemClick through setClick. onBindViewHolder then wires each row's root layout, through an
 * OnIntervalClickListener, to forward that row's position to the callback.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.DemandPublishFunctionInfo
import com.jallaro.community.widget.OnIntervalClickListener

class DemandPublishAdapter(context: Context, itemList: MutableList<DemandPublishFunctionInfo>) :
    RecyclerView.Adapter<DemandPublishAdapter.VH>() {

    private val mContext: Context = context
    /**
     * The list is held by reference, so changes the caller makes show up once the adapter is
     * notified.
     */
    private val data: MutableList<DemandPublishFunctionInfo> = itemList

    interface ItemClick {
        fun click(position: Int)
    }

    /**
     * This is null until setClick runs, and the safe call below ignores taps made before then.
     */
    private var itemClick: ItemClick? = null
    fun setClick(itemClick: ItemClick) {
        this.itemClick = itemClick
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val itemRl: RelativeLayout = v.findViewById(R.id.rl_demand_publish_function_item_root)
        val itemIv: ImageView = v.findViewById(R.id.iv_demand_publish_function_item)
        val itemTv: TextView = v.findViewById(R.id.tv_demand_publish_function_item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_demand_publish_function_layout, parent, false)
        )
    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        val info: DemandPublishFunctionInfo = data[position]
        Glide.with(mContext).load(info.picRes).into(holder.itemIv)
        holder.itemTv.setText(info.tvRes)
        holder.itemRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Reports the position this row had at the moment it was bound.
                itemClick?.click(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
