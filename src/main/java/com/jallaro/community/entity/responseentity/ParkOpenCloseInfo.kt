package com.jallaro.community.entity.responseentity

/**
 * Des: 车位开闭状态实体类
 */
data class ParkOpenCloseInfo(
    /**
     * 车位开闭状态
     */
    val openState: Int = 1
)
