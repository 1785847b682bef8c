/*
 * Turns a reverse-geocode result and a coordinate into a flat snapshot, wrapping each nested list
 * of the RegeocodeAddress in the app's own entity types. A null address leaves the scalar fields
 * null and the lists empty, while streetNumber still exists with all-null fields. Building poiList
 * changes the POI list of the address that was passed in.
 */
package com.jallaro.community.entity

import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.jallaro.community.entity.responseentity.MRegeocodeRoad

/**
 * The default of -1000.0 lies outside every valid latitude and longitude range.
 */
class MapInfoEntity(
    mLatitude: Double = -1000.0,
    mLongitude: Double = -1000.0,
    address: RegeocodeAddress?,
    poiItem: PoiItem? = null
) {
    val latitude = mLatitude
    val longitude = mLongitude
    val adCode = address?.adCode
    val aoiItemList = address?.aois?.map { MAoiItem(it) } ?: emptyList()

    /**
     * 该结果所在建筑物名称
     */
    val building = address?.building

    /**
     * 该结果所在的商圈列表
     */
    val businessAreaList = address?.businessAreas?.map {
        MBusinessArea(it)
    } ?: emptyList()

    /**
     * 获取城市名字
     */
    val city = address?.city

    /**
     * 该结果所在国家名称
     */
    val country = address?.country

    /**
     * 该结果所在国家代码
     */
    val countryCode = address?.countryCode

    /**
     * 交叉路口列表
     */
    val crossroadList = address?.crossroads?.map {
        MCrossroad(it)
    } ?: emptyList()

    /**
     * 该结果所在区
     */
    val district = address?.district

    /**
     * 该结果格式化地址描述
     */
    val formatAddress = address?.formatAddress

    /**
     * 该结果所在乡镇街道下属社区
     */
    val neighborhood = address?.neighborhood

    /**
     * 地址中的Poi列表先被清空，只放入传入的poiItem（不为null时）
     */
    val poiList = address?.pois?.run {
        // Clearing the address's own list means later readers of the same RegeocodeAddress see
        // only poiItem, or nothing.
        clear()
        if (poiItem != null) {
            add(poiItem)
        }
        // The list now holds zero or one item, so a null poiItem gives an empty poiList.
        map {
            MPoiItem(it)
        }
    } ?: emptyList()

    /**
     * 该结果所在省份或直辖市
     */
    val province = address?.province

    /**
     * 返回查询点坐标附近的道路信息列表
     */
    val regeocodeRoad = address?.roads?.map {
        MRegeocodeRoad(it)
    } ?: emptyList()


    /**
     * 返回查询点附近门牌信息
     */
    val streetNumber = MStreetNumber(address?.streetNumber)

    /**
     * 该结果所建镇代码
     */
    val townCode = address?.towncode

    /**
     * 该结果所在乡镇街道
     */
    val townShip = address?.township

}
