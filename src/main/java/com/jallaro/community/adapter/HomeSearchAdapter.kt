/*
 * Lists AMap input tips as search results, showing each tip's name, its straight-line distance
 * from the last point given to setNowLocation, and its district followed by its address. Tapping a
 * row posts the tip on the default EventBus as TIP_DATA and then finishes the Activity that hosts
 * the list.
 */
package com.jallaro.community.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.help.Tip
import com.jallaro.community.R
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.enums.MapInfoType

import org.greenrobot.eventbus.EventBus

class HomeSearchAdapter(list:ArrayList<Tip>,context:Context):
RecyclerView.Adapter<HomeSearchAdapter.VH>() {

    private var mTipList:ArrayList<Tip>
    private var mContext:Context
    /**
     * This is the point distances are measured from until setNowLocation is called, so rows bound
     * before that call measure from this fixed value.
     */
    private var latLng = LatLng(-1000.0,-1000.0)

    init {
        mTipList = list
        mContext=context
    }

    fun setNowLocation(_latLng:LatLng){
        latLng = _latLng
    }

    /**
     * Distances under 1000 m print as whole metres, and larger ones as kilometres with one
     * decimal, using the default locale: 532.4 gives "532m" and 1534 gives "1.5km".
     */
    private fun formatDistance(distance:Float):String{
        return if (distance<1000) String.format("%.0f",distance)+"m"
        else{
            String.format("%.1f",distance/1000)+"km"
        }
    }
    class VH(itemView: View):RecyclerView.ViewHolder(itemView){
        val mItemView = itemView
        val locationNameTv: TextView = itemView.findViewById(R.id.tv_item_location_name)
        val locationDistanceTv: TextView = itemView.findViewById(R.id.tv_item_location_distance)
        val locationAddress: TextView = itemView.findViewById(R.id.tv_item_location_address)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemV = LayoutInflater.from(mContext).inflate(R.layout.item_search_recyclerview_layout,parent,false)
        return VH(itemV)
    }


    /**
     * tip.point is force-unwrapped, so binding a tip that has no point throws.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val tip=mTipList.get(position)
        Log.d("onBindViewHolder" +
                "","name:"+tip.getName()+"  dist:"+tip.getDistrict()+
                "  address:"+tip.getAddress()+"   latLng:"+tip.getPoint() +"   respType:"+tip.getTypeCode())

        //  calculateLineDistance 计算的距离单位是米
        val distance=AMapUtils.calculateLineDistance(latLng, LatLng(
            tip.point!!.getLatitude(),
            tip.point.getLongitude()))
        holder.locationNameTv.text = tip.getName()
        holder.locationDistanceTv.text = formatDistance(distance)
        holder.locationAddress.text = tip.getDistrict() + tip.getAddress()
        // The listener reuses the position captured at bind time. It also casts mContext to
        // Activity, so the adapter must be built with an Activity context.
        holder.mItemView.setOnClickListener {
            var mapInfo = EventBusMapInfo(MapInfoType.TIP_DATA)
            mapInfo.isNeedToChangeAddress = false
            mapInfo.tipData = mTipList.get(position)
            EventBus.getDefault().post(mapInfo)
            (mContext as Activity).finish()
        }
    }

    override fun getItemCount(): Int {
        return mTipList.size
    }

}
