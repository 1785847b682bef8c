package com.jallaro.community.entity.requestentity

/**
 * 查询附近停车场查询
 * @param latitude 纬度
 * @param longitude 经度
 * @param range 范围
 */
data class QueryNearPoiIdReq(
    //纬度
    val latitude:Double = -1.0,
    //经度
    val longitude:Double = -1.0,
    //范围
    val range:Int = 0
)
