/*
 * Shows the user's car plates in a swipeable RecyclerView list, with the default car moved to the
 * end when the adapter is built. Each row has a swipe menu whose set-default and delete actions go
 * to ActionItemListener as car ids. Tapping the row body posts the chosen CarNumberInfo on the
 * default EventBus and closes the hosting Activity.
 */
package com.jallaro.community.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.we.swipe.helper.WeSwipeHelper
import cn.we.swipe.helper.WeSwipeProxyAdapter

import com.jallaro.community.R
import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.utils.Utils

import org.greenrobot.eventbus.EventBus

class MyCarInfoAdapter(_context: Context, _carInfoList: ArrayList<CarNumberInfo>) :
    WeSwipeProxyAdapter<MyCarInfoAdapter.MyCarInfoViewHolder>() {
    private val context = _context
    /**
     * This is the caller's list itself, not a copy, so the sort in init also reorders the caller's
     * list.
     */
    private val carInfoList = _carInfoList
    /**
     * Stays null until setActionItemListener is called; the safe calls in the click handlers make
     * menu taps do nothing until then.
     */
    private var actionItemListener: ActionItemListener? = null

    /**
     * Sorts in place with false before true, so the default car goes last; the sort is stable, so
     * [A true, B false, C false] becomes [B, C, A].
     */
    init {
        carInfoList.sortBy {
            it.isDefault
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCarInfoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_my_car_info_layout, parent, false)
        return MyCarInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyCarInfoViewHolder, position: Int) {
        val data = carInfoList[position]
        holder.carNumTv.text = data.carNum
        Log.d("MyCarInfoAdapter", "isDefault:" + data.isDefault)
        // Only an explicit true shows the badge; INVISIBLE keeps the badge's space, so the plate
        // text doesn't shift between rows.
        if (data.isDefault == true) {
            holder.defaultTv.visibility = View.VISIBLE
        } else {
            holder.defaultTv.visibility = View.INVISIBLE
        }

        holder.setDefaultTv.setOnClickListener {
            // Passes the car's id, not the row position.
            actionItemListener?.setDefault(data.id)
            Log.d("setDefault", "position:" + position)
        }

        holder.deleteTv.setOnClickListener {
            actionItemListener?.deleted(data.id)
            Log.d("deleted", "position:" + position)
        }

        // The context must be an Activity or this cast throws ClassCastException; the car is
        // posted before finish so subscribers get the selection as the screen closes.
        holder.infoView.setOnClickListener {
            EventBus.getDefault().post(carInfoList[position])
            (context as Activity).finish()
        }
    }

    override fun getItemCount() = carInfoList.size

    /**
     * Inner so getSwipeWidth can read the adapter's context; the three callbacks give
     * WeSwipeHelper the row view, the swipe menu view and the swipe width.
     */
    inner class MyCarInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), WeSwipeHelper.SwipeLayoutTypeCallBack {
        val infoView = itemView.findViewById<RelativeLayout>(R.id.rl_my_car_info_item_view)
        private val slideItem = itemView.findViewById<RelativeLayout>(R.id.rl_my_car_info_slide_item_view)
        var setDefaultTv = itemView.findViewById<TextView>(R.id.tv_my_car_info_slide_menu_set_default)
        var deleteTv = itemView.findViewById<TextView>(R.id.tv_my_car_info_slide_menu_delete)
        var defaultTv = itemView.findViewById<TextView>(R.id.tv_my_car_info_default_item)
        var carNumTv = itemView.findViewById<TextView>(R.id.tv_my_car_info_car_num_item)

        override fun onScreenView(): View = infoView

        override fun needSwipeLayout(): View = slideItem

        /**
         * 120 dp converted to pixels for the device's screen density.
         */
        override fun getSwipeWidth(): Float = Utils.dip2Px(context, 120f)
    }

    fun setActionItemListener(_actionItemListener: ActionItemListener) {
        actionItemListener = _actionItemListener
    }

    interface ActionItemListener {
        fun setDefault(id: Int)
        fun deleted(id: Int)
    }
}
