/*
 * Lists location search results with name, address and straight-line distance from a current point
 * that the host supplies through setNowLocation. Each bind uses AMapUtils to compute the distance
 * from the stored latLng to the entry's lat and lng, formats it, and wires a row tap to the
 * OnClick listener set by setListener. setNowLocation only stores the point, so rows already shown
 * keep their old distance until the host refreshes the list.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.R
import com.jallaro.community.entity.PublishLocationListData

class PublishPoiSearchAdapter(
    poiList: List<PublishLocationListData>,
    context: Context
) : RecyclerView.Adapter<PublishPoiSearchAdapter.VH>() {

    private var mTipList: List<PublishLocationListData> = poiList
    private val mContext = context
    private var latLng: LatLng = LatLng(-1000.0, -1000.0)
    private var click: OnClick? = null

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mItemView = itemView
        val locationNameTv: TextView =
            itemView.findViewById(R.id.tv_item_location_name)
        val locationDistanceTv: TextView =
            itemView.findViewById(R.id.tv_item_location_distance)
        val locationAddress: TextView =
            itemView.findViewById(R.id.tv_item_location_address)
    }

    fun setNowLocation(_latLng: LatLng) {
        latLng = _latLng
    }

    fun setListener(click: OnClick) {
        this.click = click
    }

    /**
     * Below 1000 metres the distance is rounded to whole metres, and otherwise it is shown in
     * kilometres with one decimal: 850.4 gives "850m" and 1234 gives "1.2km". String.format uses
     * the default locale, so the decimal separator follows the device.
     */
    private fun formatDistance(distance: Float): String {
        var distanceStr: String
        if (distance < 1000) {
            distanceStr = String.format("%.0f", distance)
            distanceStr +="m"
        }
        else {
            distanceStr = String.format("%.1f", distance / 1000)
            distanceStr += "km"
        }
        return distanceStr
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val mView =
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_recyclerview_layout, parent, false)
        return VH(mView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = mTipList[position]
        Log.d("onBindViewHolder",
            "name:${data.name}  address:${data.address}   latLng:${data.lat},${data.lng}")

        val distance = AMapUtils.calculateLineDistance(this.latLng, LatLng(data.lat,data.lng))

        holder.locationNameTv.text = data.name
        holder.locationDistanceTv.text = formatDistance(distance)
        holder.locationAddress.text = data.address
        // The listener receives the bound entry itself rather than its position; with no listener
        // set the tap is ignored.
        holder.mItemView.setOnClickListener{
            click?.click(data)
        }
    }

    override fun getItemCount(): Int {
        return mTipList.size
    }

    interface OnClick{
        fun click(data: PublishLocationListData)
    }
}
