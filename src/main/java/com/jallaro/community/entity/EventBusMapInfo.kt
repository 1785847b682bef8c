/*
 * Mutable message carrying AMap search or geocode results, tagged by MapInfoType; only the type is
 * set at construction and the other fields stay null until filled.
 */
package com.jallaro.community.entity

import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.jallaro.community.enums.MapInfoType

class EventBusMapInfo(
    _type: MapInfoType
) {
    /**
     * Copied from the constructor argument into a var, so the type can change after creation.
     */
    var type: MapInfoType = _type

    var tipList: ArrayList<Tip>? = null
    var tipData: Tip? = null
    var poiResult: PoiResult? = null
    // 根据经纬度 获取的数据
    var reGeocodeResult: RegeocodeResult? = null

    // Geocode 信息
    var geocodeResult: GeocodeResult? = null

    var isNeedToChangeAddress: Boolean = true

    var latLng: LatLng? = null
    var isNeedToSet = false

    var timeStamp = 0L

    /**
     * Starts at -1, outside any 0-based index, until assigned.
     */
    var position = -1
}
