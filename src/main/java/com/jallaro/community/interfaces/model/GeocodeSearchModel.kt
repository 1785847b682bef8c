/*
 * Contract for forward and reverse geocoding: searchGeocodeResult takes an address string with a
 * city, and searchReGeocodeResult takes a LatLng with a flag. Both return nothing, so results can
 * only reach the caller through the OnSearchResult listener.
 */
package com.jallaro.community.interfaces.model

import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.model.GeocodeSearchModelImpl

interface GeocodeSearchModel : BaseModel {
    fun setSearchResultListener(searchListener: GeocodeSearchModelImpl.OnSearchResult)
    fun searchReGeocodeResult(latLng: LatLng,isNeedToSet: Boolean)
    fun searchGeocodeResult(geoStr : String,cityStr: String)
}
