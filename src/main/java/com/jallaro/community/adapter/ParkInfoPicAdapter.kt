/*
 * Shows the picked park photos plus an add tile, choosing each cell's layout from the entry's type
 * field. getItemViewType passes the type to onCreateViewHolder, which inflates a photo cell for 0
 * and an add tile for any other value, and onBindViewHolder casts the holder back using the same
 * test. Taps are forwarded to an optional OnActionListener set through setActionListener. With no
 * listener set, taps do nothing, except that deleting still removes the photo.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.ParkInfoPicURI

import java.util.ArrayList

class ParkInfoPicAdapter(_dataList: ArrayList<ParkInfoPicURI>, _context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private val data = _dataList
    private val context = _context
    private var actionListener: OnActionListener? = null

    class AddPicViewHolder(v: View): RecyclerView.ViewHolder(v){
        val addPicView: RelativeLayout = v.findViewById(R.id.rl_add_park_info_item_view)
    }

    class ContentViewHolder(v: View): RecyclerView.ViewHolder(v){
        val contentPic: ImageView = v.findViewById(R.id.iv_park_info_pic)
        val deletePic: ImageView = v.findViewById(R.id.iv_park_info_pic_delete)
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val v: View = LayoutInflater.from(context)
                .inflate(R.layout.item_add_park_info_pic_layout, parent, false)
            ContentViewHolder(v)
        } else {
            val v: View = LayoutInflater.from(context)
                .inflate(R.layout.item_add_park_info_layout, parent, false)
            AddPicViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = data[position]
        if (d.type == 0){
            holder as ContentViewHolder
            Glide.with(holder.contentPic).load(d.uri).into(holder.contentPic)
            // Deleting removes the entry from the shared list first, then tells the listener, then
            // redraws every row, so the listener already sees the shorter list.
            holder.deletePic.setOnClickListener{
                data.removeAt(position)
                actionListener?.delete()
                notifyDataSetChanged()
            }
            holder.contentPic.setOnClickListener{
                actionListener?.click(position)
            }
        }else{
            holder as AddPicViewHolder
            holder.addPicView.setOnClickListener{
                actionListener?.add()
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setActionListener(_onActionListener: OnActionListener){
        actionListener = _onActionListener
    }

    /**
     * Callbacks the host implements: delete carries no index, click receives the photo's position
     * as captured at bind time, and add fires from the add tile.
     */
    interface OnActionListener{
        fun delete()
        fun click(position: Int)
        fun add()
    }
}
