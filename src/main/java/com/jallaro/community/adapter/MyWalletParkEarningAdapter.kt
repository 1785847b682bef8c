/*
 * Fills a RecyclerView with wallet earning records, one row per entry of the given list, showing
 * each entry's action, date and signed value. The adapter keeps the caller's list by reference, so
 * getItemCount and binding always read its current contents. Tapping a row's container opens
 * MyWalletActionDetailActivity.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.entity.MyWalletParkEarningTestInfo
import com.jallaro.community.view.activity.MyWalletActionDetailActivity

import java.util.ArrayList

class MyWalletParkEarningAdapter(_dataList: ArrayList<MyWalletParkEarningTestInfo>, _context: Context) :
    RecyclerView.Adapter<MyWalletParkEarningAdapter.VH>() {

    private val data = _dataList
    private val context = _context

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.tv_item_action_title)
        val actionDate: TextView = v.findViewById(R.id.tv_item_action_date)
        val actionValue: TextView = v.findViewById(R.id.tv_item_action_value)

        val actionRl: RelativeLayout = v.findViewById(R.id.rl_my_wallet_park_earning_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(context)
                .inflate(R.layout.item_my_wallet_park_earning_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val d = data[position]
        holder.title.text = d.action
        holder.actionDate.text = d.date
        // Zero counts as a gain: a value of 0 shows as "+0" in the ffb31a color, while -5 shows as
        // "-5" in black_333333, because toString already supplies the minus sign.
        if (d.value >= 0) {
            holder.actionValue.setTextColor(context.resources.getColor(R.color.ffb31a))
            holder.actionValue.text = "+${d.value}"
        } else {
            holder.actionValue.setTextColor(context.resources.getColor(R.color.black_333333))
            holder.actionValue.text = d.value.toString()
        }

        // The detail screen is started with no extras, so every row opens the same screen
        // whichever entry was tapped.
        holder.actionRl.setOnClickListener {
            val intent = Intent(context, MyWalletActionDetailActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
