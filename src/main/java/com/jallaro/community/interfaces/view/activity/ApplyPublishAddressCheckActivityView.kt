package com.jallaro.community.interfaces.view.activity

import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.entity.PublishLocationListData

/**
 * 申请发布地址校对界面管理接口
 */
interface ApplyPublishAddressCheckActivityView{
    /**
     * 更新周边地址信息
     * @param poiList
     */
    fun updatePoiList(poiList: List<PublishLocationListData>)

    /**
     * 更新位置信息
     * @param latLng
     */
    fun updateLocationMark(latLng: LatLng,isFirst:Boolean)
}
