package com.jallaro.community.entity.responseentity

import com.jallaro.community.enums.Enums

/**
 * Des: 车位开闭状态实体类
 */
data class ParkOpenCloseInfo(
    /**
     * 车位开闭状态
     */
    val openState: Int = Enums.MyParkManageOpenState.CLOSE.state
)
