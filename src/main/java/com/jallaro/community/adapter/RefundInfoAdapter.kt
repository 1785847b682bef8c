/*
 * Manages up to three refund photos followed by an add tile, where entries of type 0 are photos
 * and type 1 is the add tile. addItem and the delete handler both edit the public dataList in
 * place, keep the add tile present while there is room, and then refresh all rows;
 * OnActionListener only reports what happened. addItem assumes the add tile is the last entry.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.RefundImageData

import java.util.ArrayList

class RefundInfoAdapter(_dataList: ArrayList<RefundImageData>, _context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    val dataList = _dataList
    private val context = _context
    private var actionListener: OnActionListener? = null

    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val v: View = LayoutInflater.from(context)
                .inflate(R.layout.item_refund_pic_layout, parent, false)
            ContentViewHolder(v)
        } else {
            val v: View = LayoutInflater.from(context)
                .inflate(R.layout.item_refund_add_pic_layout, parent, false)
            AddPicViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = dataList[position]
        if (d.type == 0){
            holder as ContentViewHolder
            Glide.with(holder.contentPic).load(d.uri).into(holder.contentPic)
            // Example: deleting index 1 of [photo, photo, photo] leaves two photos with no add
            // tile. The loop finds no type-1 entry, so one is appended, giving [photo, photo,
            // add]. If an add tile is still present, nothing is appended, so there is never more
            // than one.
            holder.deletePic.setOnClickListener{
                Log.e("refund.delete", "delete")
                dataList.removeAt(position)
                notifyDataSetChanged()
                if (dataList.size < 3) {
                    var hasAdd = false
                    for (p in dataList) {
                        if (p.type == 1) {
                            hasAdd = true
                            break
                        }
                    }
                    if (!hasAdd) {
                        dataList.add(RefundImageData(1))
                        notifyDataSetChanged()
                    }
                }
                notifyDataSetChanged()
                // The listener is told after the list has been changed and redrawn, and it
                // receives the position that was removed.
                actionListener?.delete(position)
            }
            holder.contentPic.setOnClickListener{
                actionListener?.click(position)
            }
        }else{
            holder as AddPicViewHolder
            holder.addPicView.setOnClickListener{
                actionListener?.add(position)
            }
        }
    }

    /**
     * Photos go before the trailing add tile until three exist: [add] becomes [photo, add], while
     * [photo, photo, add] (size 3) has its add tile replaced and ends as three photos with no
     * tile. The delete handler restores the tile later.
     */
    fun addItem(refundImageData: RefundImageData){
        val size: Int = dataList.size
        if (size <= 2)
            dataList.add(size - 1, refundImageData)
        else
            dataList[size-1] = refundImageData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setActionListener(_onActionListener: OnActionListener){
        actionListener = _onActionListener
    }
    interface OnActionListener{
        fun delete(position: Int)
        fun click(position: Int)
        fun add(position: Int)
    }

    class AddPicViewHolder(v: View): RecyclerView.ViewHolder(v){
        val addPicView: RelativeLayout = v.findViewById(R.id.rl_refund_add_item_view)
    }

    class ContentViewHolder(v: View): RecyclerView.ViewHolder(v){
        val contentPic: ImageView = v.findViewById(R.id.iv_refund_pic)
        val deletePic: ImageView = v.findViewById(R.id.iv_refund_pic_delete)
    }
}
