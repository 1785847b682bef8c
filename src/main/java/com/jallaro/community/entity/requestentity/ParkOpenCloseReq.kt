package com.jallaro.community.entity.requestentity

/**
 * 停车位启用和停用请求
 * @param placeId :停车位
 * @param openState :状态
 */
data class ParkOpenCloseReq (
    var placeId :String = "",
    var openState :Int = 0
)
