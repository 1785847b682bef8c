/*
 * Copies an AMap StreetNumber into plain vals; a null source makes every field null.
 */
package com.jallaro.community.entity

import com.amap.api.services.geocoder.StreetNumber

class MStreetNumber(streetNumber: StreetNumber?) {
    /**
     * 门牌所在的方向
     */
    val snDirection = streetNumber?.direction

    /**
     * 门牌距离输入经纬度坐标的距离
     */
    val snDistance = streetNumber?.distance

    /**
     * 获取门牌对于的经纬度坐标
     *
     * @return 经纬度
     */
    val snLat = streetNumber?.latLonPoint?.latitude
    /**
     * A null point yields null for both coordinates.
     */
    val snLng = streetNumber?.latLonPoint?.longitude

    /**
     * 门牌号
     */
    val snNumber = streetNumber?.number

    /**
     * 门牌关联街道
     */
    val snStreet = streetNumber?.street

}
