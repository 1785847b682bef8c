/*
 * Order detail presenter contract covering the order's steps: detail and open-time lookups, an end
 * time set as a string, then contract, pay-order creation, cancellation and lock lowering, each
 * keyed by a nullable order id. isGetEndTime is the only method that returns a value, a Boolean.
 */
package com.jallaro.community.interfaces.present

interface OrderDetailPresent : BasePresent {
    /**
     * 设置时间
     */
    fun setEndTime(endTImeStr: String)

    /**
     * 是否获取到所有结束时间
     */
    fun isGetEndTime(): Boolean

    /**
     * 查询订单详情
     */
    fun searchOrderDetail(_orderId: String?)

    /**
     * 查询停车场开放时间
     */
    fun searchParkOpenTime()

    /**
     * 提交订单
     */
    fun contractOrder(_orderId: String?, _endTimeStr: String?)

    /**
     * 生成支付订单
     */
    fun createPayOrder(_orderId: String?)

    /**
     * 取消订单
     */

    fun cancelOrder(_orderId: String?)

    /**
     * 降下车位锁
     */
    fun downParkLock(_orderId: String?)
}
