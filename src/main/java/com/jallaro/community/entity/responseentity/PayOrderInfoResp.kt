/*
 * Wraps one order's PayOrderInfo with a response code and message.
 */
package com.jallaro.community.entity.responseentity

data class PayOrderInfoResp(
    val code: Int = 0,
    val msg: String = "",
    val data: PayOrderInfo = PayOrderInfo()
)
