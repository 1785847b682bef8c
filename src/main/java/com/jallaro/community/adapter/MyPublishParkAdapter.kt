/*
 * Lists the parking-space listings a user has published and shows each listing's review status
 * together with the buttons that fit that status. onBindViewHolder builds a timestamp string from
 * createDate, fills in the contact, phone and street fields, and then compares releaseState with
 * four RequestState values to pick the status text, the tip, which buttons are visible and what
 * each button does. Taps are passed to the optional OnPublishActionClick listener, either as a
 * listing id for cancel or delete, or as the whole MyPublishInfo for republish. If the listing
 * carries remarks, they replace the tip chosen by the status branch.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.enums.RequestState
import com.jallaro.community.utils.Utils

import java.util.Calendar

/**
 * 我的车位发布信息
 */
class MyPublishParkAdapter(
    _dataList: ArrayList<MyPublishInfo>,
    _context: Context
) :
    RecyclerView.Adapter<MyPublishParkAdapter.VH>() {

    private val data: ArrayList<MyPublishInfo> = _dataList
    private val context: Context = _context

    var onPublishActionClick: OnPublishActionClick? = null
        @JvmName("setOnPublishActionClickField") set

    fun setOnPublishActionClick(l: OnPublishActionClick?) {
        onPublishActionClick = l
    }

    /**
     * 撤销申请or删除列表项or重新发布
     */
    interface OnPublishActionClick {
        /**
         * Called with the listing id from the "cancel publish" button, which only listings still
         * awaiting review show.
         */
        fun cancelApply(id: Int)

        /**
         * 删除
         */
        fun delete(id: Int)

        /**
         * 重新发布
         */
        fun reapply(info: MyPublishInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(context).inflate(
                R.layout.item_my_publish_park_info_layout,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val unit = data[position]
        // Calendar.MONTH is zero-based, so 1 is added. Only hour and minute go through
        // Utils.formatNumber; year, month and day are plain Int strings.
        val date = Utils.millisecondToCalendar(unit.createDate)
        val dateStr =
            date[Calendar.YEAR].toString() + "-" + (date[Calendar.MONTH] + 1).toString() + "-" + date[Calendar.DAY_OF_MONTH].toString() + " " +
                    Utils.formatNumber(date[Calendar.HOUR_OF_DAY]) + ":" + Utils.formatNumber(date[Calendar.MINUTE])
        // 发布人姓名
        holder.connectName.text = unit.contactsName
        // 发布人手机号码
        holder.connectPhoneNum.text = unit.phone
        // 车位位置
        holder.parkArea.text = unit.street
        // 发布时间
        holder.timeTv.text = dateStr
        // 待审核
        if (unit.releaseState == RequestState.SUBMITTED_APPLICATION.state) {
            // Listing awaiting review: it cannot be deleted yet, but the application can be
            // withdrawn.
            holder.reviewState.setText(R.string.publish_park_item_park_review_state_application_submitted)
            holder.reviewStateTip.setText(R.string.review_state_test_application_submit)
            // 没法删除
            holder.deleteTv.setVisibility(View.INVISIBLE)
            holder.actionTv.setVisibility(View.VISIBLE)
            holder.actionTv.setText(R.string.publish_park_item_park_cancel_publish)
            holder.actionTv.setOnClickListener {
                if (onPublishActionClick != null) onPublishActionClick!!.cancelApply(unit.id)
            }
            holder.actionTv.setBackgroundResource(R.drawable.bg_stroke_all_radius_16_e6e6e6)
        } else if (unit.releaseState == RequestState.REVIEW_NO_PASSED.state) {
            // 未过审
            holder.reviewState.setText(R.string.publish_park_item_park_review_state_review_no_passed)
            holder.reviewStateTip.setText(R.string.review_state_test_review_no_passed)
            // 可删除
            holder.deleteTv.setVisibility(View.VISIBLE)
            holder.actionTv.setVisibility(View.VISIBLE)
            // The not-passed and canceled branches wire the same pair of handlers: delete receives
            // the id, and reapply receives the whole entity so that the listing can be published
            // again.
            holder.deleteTv.setOnClickListener {
                if (onPublishActionClick != null) onPublishActionClick!!.delete(unit.id)
            }
            // 重新发布
            holder.actionTv.setText(R.string.publish_park_item_park_re_publish)
            holder.actionTv.setBackgroundResource(R.drawable.bg_all_radius_16_ffc91a)
            holder.actionTv.setOnClickListener {
                if (onPublishActionClick != null) onPublishActionClick!!.reapply(unit)
            }
            // 被撤销的
        } else if (unit.releaseState == RequestState.CANCELED.state) {
            holder.reviewState.setText(R.string.publish_park_item_park_cancel)
            holder.reviewStateTip.setText(R.string.review_state_test_cancel)
            // 可删除
            holder.deleteTv.setVisibility(View.VISIBLE)
            holder.actionTv.setVisibility(View.VISIBLE)
            holder.deleteTv.setOnClickListener {
                if (onPublishActionClick != null) onPublishActionClick!!.delete(unit.id)
            }
            // 重新发布
            holder.actionTv.setText(R.string.publish_park_item_park_re_publish)
            holder.actionTv.setBackgroundResource(R.drawable.bg_all_radius_16_ffc91a)
            holder.actionTv.setOnClickListener {
                if (onPublishActionClick != null) onPublishActionClick!!.reapply(unit)
            }
            // 通过的
        } else if (unit.releaseState == RequestState.REVIEW_PASSED.state) {
            // Approved listings hide both buttons but leave their old listeners attached. Those
            // listeners cannot fire, because the views are invisible.
            holder.reviewState.setText(R.string.publish_park_item_park_review_state_review_passed)
            holder.reviewStateTip.setText(R.string.review_state_test_review_passed)
            // 发布/重新发布等按钮不显示
            holder.deleteTv.setVisibility(View.INVISIBLE)
            holder.actionTv.setVisibility(View.INVISIBLE)
        }
        // 审核结果提示文字
        if (!unit.remarks.isNullOrEmpty()) holder.reviewStateTip.text = unit.remarks
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Finds each child view once when the holder is created, so binding a row needs no further
     * lookups.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val reviewState: TextView =
            v.findViewById(R.id.tv_my_publish_park_item_review_state)
        val connectName: TextView = v.findViewById(R.id.tv_my_publish_park_item_connect_name)
        val connectPhoneNum: TextView =
            v.findViewById(R.id.tv_my_publish_park_item_connect_phone_num)
        val parkArea: TextView = v.findViewById(R.id.tv_my_publish_park_item_park_area)
        val reviewStateTip: TextView =
            v.findViewById(R.id.tv_my_publish_park_item_review_state_tip)
        val timeTv: TextView = v.findViewById(R.id.tv_my_publish_park_item_time)
        val deleteTv: TextView = v.findViewById(R.id.tv_my_publish_park_item_delete)
        val actionTv: TextView = v.findViewById(R.id.tv_my_publish_park_item_action)
    }
}
