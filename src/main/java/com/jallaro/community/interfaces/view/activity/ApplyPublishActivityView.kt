package com.jallaro.community.interfaces.view.activity

import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.geocoder.RegeocodeAddress
import com.jallaro.community.interfaces.view.BaseView

/**
 * 申请发布界面管理接口
 */
interface ApplyPublishActivityView:BaseView {

    /**
     * 设置返回的地址信息
     * @param reGeocodeAddress
     */
    fun setMapInfoStr(reGeocodeAddress: RegeocodeAddress)

    /**
     * 设置返回的经纬度
     * @param latLng
     */
    fun setLocationLatLng(latLng:LatLng)

    /**
     * 申请发布回调
     * @param isSuccess
     */
    fun applyResult(isSuccess:Boolean,throwable: Throwable?)

}
