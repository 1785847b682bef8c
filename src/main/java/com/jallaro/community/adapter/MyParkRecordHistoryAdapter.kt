/*
 * Shows a user's past parking orders in a swipeable list and sends taps on an order back to the
 * screen through an ActionClick listener. The adapter reads each ParkHistoryEntity from the fixed
 * list passed to its constructor. onBindViewHolder fills in the price, the date and time range,
 * and the address, then styles the action button according to the order state. Each
 * HistoryParkOrderVH tells WeSwipeHelper which layout slides and how far it slides, which uncovers
 * the delete button. The listener set through setActionClick is stored in one field and used by
 * every row's click handlers.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.we.swipe.helper.WeSwipeHelper
import cn.we.swipe.helper.WeSwipeProxyAdapter

import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.ParkHistoryEntity
import com.jallaro.community.utils.Utils

import java.util.Calendar

/**
 * @des 我的停车记录->历史记录adapter
 */
class MyParkRecordHistoryAdapter(private val mData: List<ParkHistoryEntity>, private val mContext: Context)
    : WeSwipeProxyAdapter<MyParkRecordHistoryAdapter.HistoryParkOrderVH>() {

    /**
     * Stays null until setActionClick is called; every handler uses ?. so taps do nothing before a
     * listener is set.
     */
    private var click: ActionClick? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryParkOrderVH {
        return HistoryParkOrderVH(LayoutInflater.from(mContext).inflate(R.layout.item_park_history_history_layout, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: HistoryParkOrderVH, position: Int) {

        val data = mData[position]

        // The price is placed into the format string from R.string.app_price_yang_two.
        holder.costTv.text = String.format(mContext.getString(R.string.app_price_yang_two), data.price)


        // 订单日期
        val orderDate = Utils.millisecondToCalendar(data.settlementDate)
        // 拼接时间
        val timeStr = orderDate.get(Calendar.YEAR).toString() + "-" + (orderDate.get(Calendar.MONTH) + 1).toString() + "-" + orderDate.get(Calendar.DAY_OF_MONTH).toString() + " " +
                Utils.millisecondToHourMin(data.beginTime) + "~" + Utils.millisecondToHourMin(data.endTime)
        // Calendar.MONTH counts from zero, so a month index of 2 prints as 3. Year, month and day
        // are plain Int strings with no zero padding, and the begin and end times follow them,
        // joined by "~".
        holder.timeTv.text = timeStr
        holder.addressTv.setText(data.placeAddress)

        // This handler uses the entity captured during this bind, while the handlers below look up
        // mData[position] again when they are tapped.
        holder.deleteTv.setOnClickListener{

            click?.onDeleteClick(data)
        }
            // States 0 and 4 get the "park again" button, and state 3 shows the unpaid tip with a
            // "pay now" button. Any other state value changes none of these views or listeners.
            when(data.state.toInt()) {
                0, 4 -> {
                    // GONE removes the state tip from the layout, so the row shows no unpaid
                    // notice.
                    holder.stateTv.visibility = View.GONE
                    holder.actionTv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_all_radius_14_ffd91a_85)
                    holder.actionTv.text  = mContext.getText(R.string.my_park_history_park_again_text)
                    holder.actionTv.setTextColor(mContext.resources.getColor(R.color.ffb31a))

                    holder.actionTv.setOnClickListener { click?.onActionClick(mData[position])
                    }

                    holder.screenView.setOnClickListener {
                        Log.e("MyParkRecordHistory", "screenView.click")
                        click?.onItemClick(mData[position])}
                }
                3 -> {
                    holder.stateTv.visibility = View.VISIBLE
                    holder.stateTv.text = mContext.getString(R.string.my_park_history_no_pay_tip_text)
                    holder.actionTv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_all_radius_14_ffca1a)
                    holder.actionTv.text  = mContext.getText(R.string.my_park_history_pay_now_text)
                    holder.actionTv.setTextColor(mContext.resources.getColor(R.color.c_2b2218))

                    holder.actionTv.setOnClickListener { click?.onActionClick(mData[position])}
                    holder.screenView.setOnClickListener{
                        Log.e("MyParkRecordHistory", "screenView.click")
                        click?.onItemClick(mData[position])}

                }

            }


    }

    /**
     * An inner class so that getSwipeWidth can reach mContext to convert dp to pixels.
     */
    inner class HistoryParkOrderVH(v: View) : RecyclerView.ViewHolder(v),
        WeSwipeHelper.SwipeLayoutTypeCallBack {

        val costTv = v.findViewById<TextView>(R.id.tv_cost)
        val stateTv = v.findViewById<TextView>(R.id.tv_order_state)
        val timeTv = v.findViewById<TextView>(R.id.tv_park_time)
        val addressTv = v.findViewById<TextView>(R.id.tv_park_address)
        val actionTv = v.findViewById<TextView>(R.id.tv_item_action)
        val itemRl = v.findViewById<RelativeLayout>(R.id.rl_item_layout)
        val deleteTv = v.findViewById<TextView>(R.id.tv_history_item_menu_item_delete)
        val screenView = v.findViewById<RelativeLayout>(R.id.rl_item_park_history_item_content)
        /**
         * Converts 60 dp to pixels for the current screen density, which sets how far the row can
         * slide open.
         */
        override fun getSwipeWidth(): Float {
            return Utils.dip2Px(mContext, 60f)
        }

        /**
         * itemRl is the layout that WeSwipeHelper treats as swipeable, and screenView is the part
         * that covers the menu.
         */
        override fun needSwipeLayout(): View {
            return itemRl
        }

        override fun onScreenView(): View {
            return screenView
        }
    }


    /*
     * 列表项操作回调
     */
    interface ActionClick {
        /*
         * 立即支付/重新订单按钮回调
         */
        fun onActionClick(entity: ParkHistoryEntity)

        /*
        点击item
         */
        fun onItemClick(entity: ParkHistoryEntity)

        /*
        * 删除
        *
         */
        fun onDeleteClick(entity: ParkHistoryEntity)

    }

    /**
     * Replaces any earlier listener. Rows that are already bound pick up the new one, because
     * their handlers read click when they are tapped.
     */
    fun setActionClick(actionClick: ActionClick) {
        this.click = actionClick
    }



}
