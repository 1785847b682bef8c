package com.jallaro.community.entity.responseentity

/**
 * Des: 停车记录实体类
 */
data class ParkHistoryEntity(
    /**
     * 停车订单
     */
    val orderId: String = "",
    /**
     * 开始时间
     */
    val beginTime: Long = 0,
    /**
     * 结束时间
     */
    val endTime: Long = 0,
    /**
     * 状态
     */
    val state: String = "",
    /**
     * 价格
     */
    val price: Float = 0f,
    /**
     * 车位Id（停车相关）
     */
    val placeId: String = "",
    /**
     * 区域
     */
    val street: String = "",
    /**
     * 详细地址
     */
    val placeAddress: String = "",
    /**
     * 小区ID（物业收费相关）
     */
    val estateId: String = "",
    /**
     * 订单结算时间
     */
    val settlementDate: Long = 0,
    /**
     * 如果是长期停车换成订单编号
     */
    val orderNumbering: String = ""
)
