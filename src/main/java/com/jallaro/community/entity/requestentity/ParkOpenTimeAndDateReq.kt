package com.jallaro.community.entity.requestentity

/**
 * 对停车位出租日期和出租的星期进行设置
 * @param placeId :停车位ID
 * @param beginDate :出租开始时间
 * @param endDate :出租结束时间
 * @param rentalCycle :出租周期
 */
data class ParkOpenTimeAndDateReq(
    var placeId :String = "",
    var beginDate :Long = 0,
    var endDate :Long = 0,
    var rentalCycle :MutableList<Int> = mutableListOf<Int>()
)
