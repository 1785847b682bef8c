/*
 * POI search contract around a coordinate, with results sent to a listener that may be set to
 * null.
 */
package com.jallaro.community.interfaces.model

import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.model.PoiSearchModelImpl

interface PoiSearchModel : BaseModel {
    fun setResultListener(onPoiSearchResult: PoiSearchModelImpl.OnPoiSearchResult?)
    /**
     * Defaults are radius 1000, pageNum 1, pageSize 50 and stamp 0, so poiSearch(latLng) requests
     * the first 50 results.
     */
    fun poiSearch(latLng: LatLng, radius: Int = 1000, pageNum: Int = 1, pageSize: Int = 50, stamp: Long = 0L)
}
