/*
 * Binds parking spaces the user manages to cards that show name, income, price, masked lock
 * number, rental hours and repeat cycle. Each bind also styles the card from two fields: the
 * busy/free state, and, for free spaces, the open/closed state. When a space is open, the current
 * time is checked against its rental window. Taps on the rent-time area, the open toggle and the
 * lock-lowering area go out through OnActionClick. Every tap is keyed by placeId or lockerIds, and
 * no tap changes the list itself.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.MyParkManage
import com.jallaro.community.enums.Enums
import com.jallaro.community.utils.Utils

class MyParkManageAdapter(_dataList: List<MyParkManage>, _context: Context) :
    RecyclerView.Adapter<MyParkManageAdapter.VH>() {
    private val data = _dataList
    private val context = _context
    /**
     * Stays null until setActionClick is called; the safe calls in the click handlers ignore taps
     * until then.
     */
    private var actionClick: OnActionClick? = null

    fun setActionClick(_actionClick: OnActionClick) {
        actionClick = _actionClick
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val parkNameTv: TextView = v.findViewById(R.id.tv_my_park_manage_item_park_name)
        val stateTv: TextView = v.findViewById(R.id.tv_my_park_manage_item_park_state)
        val totalIncomeTv: TextView = v.findViewById(R.id.tv_my_park_manage_item_park_total_income)
        val priceTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_price)
        val lockNumTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_lock_num)
        val parkAreaTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_park_area)
        val addressTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_park_address)
        val rentTimeRl: RelativeLayout = v.findViewById(R.id.rl_my_manage_park_item_rent_time)
        val rentEditTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_rent_time_edit_text)
        val repeatDateTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_repeat_date)
        val repeatTimeTv: TextView = v.findViewById(R.id.tv_my_manage_park_item_repeat_time)
        val openTb: ToggleButton = v.findViewById(R.id.tb_my_manage_park_item_open)
        val manageTitleRl: RelativeLayout = v.findViewById(R.id.rl_my_park_manage_item_title)
        /**
         * Points at the same view id as parkNameTv, so both fields refer to one TextView.
         */
        val parkTitleTv: TextView = v.findViewById(R.id.tv_my_park_manage_item_park_name)
        val downLockRl: RelativeLayout = v.findViewById(R.id.rl_my_park_manage_down_lock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_my_manage_park_info_layout, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val info = data[position]
        // Formatted once and reused for the time label and the editRentTime callback, so the
        // editor opens with the times the user sees.
        val startTimeStr = Utils.millisecondToHourMin(info.beginDate)
        val endTimeStr = Utils.millisecondToHourMin(info.endDate)

        holder.parkNameTv.text = info.name
        //设置 总收益
        holder.totalIncomeTv.text = String.format(
            context.resources.getString(
                R.string.my_park_manage_total_income_text
            ), info.placeRent
        )
        //设置 停车价格
        holder.priceTv.text = String.format(
            context.resources.getString(R.string.my_park_manage_price),
            info.billingRules,
            15
        )

        holder.parkAreaTv.text = info.street
        holder.addressTv.text = info.placeNumbering
        //设置 锁号
        holder.lockNumTv.text = Utils.replaceRepeatChar(info.lockerIds, repeatStart = 4, repeatEnd = 8)

        //设置出租时间
        holder.repeatTimeTv.text = "$startTimeStr~$endTimeStr"
        //设置周期
        holder.repeatDateTv.text = Utils.getParkOpenStateRepeatStr(info.rentalCycle, context)


        // Gets the repeat cycle as the label text built at bind time, not as the raw rentalCycle.
        holder.rentTimeRl.setOnClickListener {
            actionClick?.editRentTime(
                startTimeStr,
                endTimeStr,
                holder.repeatDateTv.text.toString(),
                info.placeId
            )
        }

        // A ToggleButton flips its checked state before running click listeners, so isChecked is
        // already the new value asked for. A click listener is used here, so setting isChecked in
        // code during bind does not fire this callback.
        holder.openTb.setOnClickListener {
            actionClick?.repeatToggle((it as ToggleButton).isChecked, info.placeId)
        }

        holder.downLockRl.setOnClickListener {
            actionClick?.downLock(info.lockerIds)
        }

        // A state that is neither BUSY nor FREE, or a FREE state whose openState is neither CLOSE
        // nor OPEN, changes none of the styles below.
        val state = info.state
        // A busy space can't be edited or toggled: the edit hint and toggle are hidden, and the
        // rent-time area is disabled.
        if (state == Enums.MyParkManageState.BUSY.state) {
            holder.manageTitleRl.setBackgroundResource(R.drawable.bg_tl_tr_radius_10_ff531a)
            holder.stateTv.setTextColor(context.resources.getColor(R.color.ff531a))
            holder.stateTv.text = context.resources.getText(R.string.my_park_manage_state_busy_text)
            holder.rentEditTv.visibility = View.INVISIBLE
            holder.rentTimeRl.isEnabled = false
            holder.openTb.visibility = View.INVISIBLE
            holder.parkTitleTv.setTextColor(context.resources.getColor(R.color.white))
            holder.totalIncomeTv.setTextColor(context.resources.getColor(R.color.white))
        } else if (state == Enums.MyParkManageState.FREE.state) {
            val openState = info.openState
            // Each branch sets visibility, enabled state, checked state and colors explicitly,
            // because a recycled holder keeps whatever the last bind gave it.
            if (openState == Enums.MyParkManageOpenState.CLOSE.state) {
                holder.manageTitleRl.setBackgroundResource(R.drawable.bg_tl_tr_radius_10_ffc91a)
                holder.stateTv.setTextColor(context.resources.getColor(R.color.ffb31a))
                holder.stateTv.text =
                    context.resources.getText(R.string.my_park_manage_state_close_text)
                holder.rentEditTv.visibility = View.VISIBLE
                holder.rentTimeRl.isEnabled = true
                holder.openTb.visibility = View.VISIBLE
                holder.openTb.isChecked = false
                holder.parkTitleTv.setTextColor(context.resources.getColor(R.color.c_2b2218))
                holder.totalIncomeTv.setTextColor(context.resources.getColor(R.color.c_2b2218))
            } else if (openState == Enums.MyParkManageOpenState.OPEN.state) {
                holder.manageTitleRl.setBackgroundResource(R.drawable.bg_tl_tr_radius_10_ffc91a)
                holder.stateTv.setTextColor(context.resources.getColor(R.color.ffb31a))
                holder.rentEditTv.visibility = View.VISIBLE
                holder.rentTimeRl.isEnabled = true
                holder.openTb.visibility = View.VISIBLE
                holder.openTb.isChecked = true
                holder.parkTitleTv.setTextColor(context.resources.getColor(R.color.c_2b2218))
                holder.totalIncomeTv.setTextColor(context.resources.getColor(R.color.c_2b2218))

                //判断当前时间是不是在 出租时间内
                val openDateList = Utils.repeatList2OpenDateList(info.rentalCycle)
                val isInOpenTime = Utils.isInOpenTime(
                    openDateList, Utils.millisecondToHourMin(info.beginDate),
                    Utils.millisecondToHourMin(info.endDate)
                )
                if (isInOpenTime) {
                    holder.stateTv.text =
                        context.resources.getText(R.string.my_park_manage_state_free_text)
                } else {
                    holder.stateTv.text =
                        context.resources.getText(R.string.my_park_manage_state_out_open_time_text)
                }
            }

        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Each callback only reports the tap; the adapter never changes its own list in response.
     */
    interface OnActionClick {
        /**
         * isOpen is the toggle's state after the tap.
         */
        fun repeatToggle(isOpen: Boolean, placeId: String)
        fun editRentTime(
            startTimeStr: String,
            endTimeStr: String,
            repeatDateStr: String,
            placeIdStr: String
        )

        fun downLock(lockId: String)
    }

}
