package com.jallaro.community.entity.responseentity

/**
 * Des: 停车场详情
 */
data class ParkDetailInfo(
    /**
     * 小区id
     */
    val estateId: String = "",
    /**
     * 包月有效开始
     */
    val beginDate: String = "",
    /**
     * 包月有效结束
     */
    val endDate: String = "",
    /**
     * 车位区域
     */
    val name: String = "",
    /**
     * 车位详细地址
     */
    val streetAddress: String = "",
    /**
     * 车位占用
     */
    val parkingConunt: Int = 0,
    /**
     * 费用
     */
    val cost: Float = 0f,
    /**
     * 费用类型
     */
    val expenseType: Int = 1,
    /**
     * 车位实照
     */
    val estateUrl: String = ""
)
