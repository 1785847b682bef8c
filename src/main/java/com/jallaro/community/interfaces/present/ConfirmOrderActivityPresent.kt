/*
 * Order confirmation presenter contract: the detail and refund-state lookups accept a nullable id,
 * but pay needs a non-null id and an Int type.
 */
package com.jallaro.community.interfaces.present

interface ConfirmOrderActivityPresent : BasePresent {
    /**
     * 查询订单详情
     */
    fun searchPayOrder(_orderId: String?)

    /**
     * 查询订单退款状态
     */
    fun searchOrderRefundState(_orderId: String?)

    /**
     * 调用支付接口
     */
    fun pay(type: Int, _orderId: String)
}
