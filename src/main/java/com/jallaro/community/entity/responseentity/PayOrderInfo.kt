package com.jallaro.community.entity.responseentity

/**
 * 订单信息
 */
data class PayOrderInfo(
    val placeId: String = "",//车位id
    val placeAddress: String = "",//车位地址
    val placeNumbering: String = "",//车位编号
    val lockerIds: String = "",//锁ID
    val addDate: Long = 0L,//到场时间
    val orderId: String = "",//订单id
    val plate: String = "",//车牌号
    val settlementDate: Long = 0L,//结算时间
    val orderWhen: Int = 0,//停车时长（分钟）
    val timeout: Int = 0,//逾期时长
    val orderNumbering: String = "",//停车编号
    val timeoutCost: Number = 0f,//逾期费用
    val cost: Float = 0f,//停车费用
    val total: Float = 0f,//合计费用
    val payChannel: String = "",//支付渠道
    val payDate: Long = 0L,//支付时间
    val billingRules: Float = 0f,//计费规则
    val expenseType: Int = 1,//1:停车费用，2:逾期费用
)
