/*
 * Presenter contract pairing start and stop location calls with tip and nearby POI searches; the
 * searchPoi radius defaults to 1000.
 */
package com.jallaro.community.interfaces.present

import com.amap.api.maps2d.model.LatLng

interface ApplyPublishAddressCheckActivityPresent : BasePresent {
    fun startLocation()
    fun stopLocation()
    fun searchTip(tipStr: String)
    fun searchPoi(latLng: LatLng, radius: Int = 1000)
}
