/*
 * Presenter contract for a publish application that combines location search with submission.
 * searchLocation has two overloads, one with no argument and one taking a chosen LatLng.
 * setApplyPublishReq takes a non-null request, and applyPublish receives the triggering View.
 */
package com.jallaro.community.interfaces.present

import android.view.View
import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.entity.requestentity.ApplyPublishReq

interface ApplyPublishActivityPresent : BasePresent {
    /**
     * 开始搜索地理位置
     */
    fun searchLocation()

    /**
     * 确定后执行搜索地理位置
     */
    fun searchLocation(latLng: LatLng)

    /**
     * 提交申请
     */
    fun applyPublish(view: View)
    fun setApplyPublishReq(applyPublishReq: ApplyPublishReq)
}
