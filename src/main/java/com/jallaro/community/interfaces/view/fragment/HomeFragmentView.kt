/*
 * Extends BaseView with map camera, marker, coupon dialog and order-layout operations.
 */
package com.jallaro.community.interfaces.view.fragment

import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.entity.MapPoiEntry
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.entity.responseentity.CustomPoi
import com.jallaro.community.interfaces.view.BaseView

/**
 * 主界面业务view
 */
interface HomeFragmentView: BaseView {

    fun moveMapCamera(latLng: LatLng)

    /**
     * Both arguments default to null, so a caller may pass either one, both or neither.
     * Implementations must handle every combination, including the call with no arguments.
     */
    fun updatePoiMarker(mapPoiEntry: MapPoiEntry? = null, customPoi: CustomPoi? = null)

    /**
     * Takes a non-null list.
     */
    fun showCouponsDialog(data: ArrayList<TakeCouponsInfo>)

    /**
     * A single Boolean drives both states of the layout.
     */
    fun showParkingOrderLayout(isShow:Boolean)
}
