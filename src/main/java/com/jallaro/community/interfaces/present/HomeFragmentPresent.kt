/*
 * Home screen presenter contract that groups several tasks: map lookups (reverse and forward
 * geocoding, plus POI and custom POI searches by coordinate with a timestamp), lock lookup by id,
 * coupon and active-order queries, and navigation to order detail.
 */
package com.jallaro.community.interfaces.present

import com.amap.api.maps2d.model.LatLng

/**
 *  @Description: HomeFragment逻辑规划
 */

interface HomeFragmentPresent : BasePresent {
    /**
     * Takes the same parameters as GeocodeSearchModel.searchReGeocodeResult.
     */
    fun searchReGeocodeResult(latLng: LatLng, _isNeedToSet: Boolean)
    /**
     * Unlike GeocodeSearchModel.searchGeocodeResult, this takes no city string.
     */
    fun searchGeocodeResult(geoStr: String)
    fun searchPoi(latLng: LatLng, stamp: Long)
    fun searchLockData(lockId: String)
    fun queryCoupons()
    fun queryActiveOrder()
    fun jumpToOrderDetail()
    fun queryCustomPoiList(latitude: Double, longitude: Double,timeStamp: Long)
}
