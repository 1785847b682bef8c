package com.jallaro.community.entity.requestentity

/**
 * 订单更改请求实体类
 * @param orderId :订单编号
 * @param endTime :预计出场
 */
data class OrderContractReq(
    var orderId: String = "",
    var endTime: Long = 0
)
