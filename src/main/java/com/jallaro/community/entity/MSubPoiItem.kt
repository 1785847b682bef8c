/*
 * Copies an AMap sub-POI into plain vals when built; MPoiItem builds one for each entry of its
 * sub-POI list.
 */
package com.jallaro.community.entity

import com.amap.api.services.poisearch.SubPoiItem

class MSubPoiItem(subPoiItem: SubPoiItem) {
    /**
     * 子级POI离中心POI的距离， 单位：米 仅在周边搜索后有值
     */
    val subDistance = subPoiItem.distance

    /**
     * 子POI位置的经纬度
     */
    val subLat = subPoiItem.latLonPoint.latitude
    /**
     * Unlike the optional entrance and exit points in MPoiItem, this point is read without a null
     * check.
     */
    val subLng = subPoiItem.latLonPoint.longitude

    /**
     * 子POI的唯一标识
     */
    val subPoiId = subPoiItem.poiId

    /**
     * 子POI的描述
     */
    val subSnippet = subPoiItem.snippet

    /**
     * 子POI的名称
     */
    val subName = subPoiItem.subName

    /**
     * 子POI类型
     */
    val subTypeDes = subPoiItem.subTypeDes

    /**
     * 子POI的标题
     */
    val subTitle = subPoiItem.title
}
