package com.jallaro.community.entity.responseentity

/**
 * Des: 车位要清场时间
 */
data class ParkTimeInfo(
    /**
     * 结束时间
     */
    val endDate: Long = 0L,

    /**
     * 开始时间
     */
    val beginDate: Long = 0L
)
