/*
 * Feeds a RecyclerView with one image item per string in the given list, and each string is loaded
 * by Glide into the item's iv_pic view. The adapter keeps a reference to the caller's list, so
 * later edits to it appear only after the owner notifies the adapter.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jallaro.community.R

class DemandPublishDynamicItemPicAdapter : RecyclerView.Adapter<DemandPublishDynamicItemPicAdapter.VH> {
    private var mContext : Context
    private var mDataList : ArrayList<String>

    constructor(context: Context,dataList : ArrayList<String>){
        this.mContext = context
        this.mDataList = dataList
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val vh = LayoutInflater.from(mContext).inflate(R.layout.item_demand_publish_dynamic_pic_layout,parent,false)
        return VH(vh)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Glide is scoped to mContext, not to the holder's view, and the string is used unchanged
        // as the load source.
        Glide.with(mContext).load(mDataList[position]).into(holder.picIv)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    class VH(v:View):RecyclerView.ViewHolder(v){
        val picIv: ImageView = v.findViewById(R.id.iv_pic)
    }

}
