package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.enums.OrderCancelType
import com.jallaro.community.interfaces.view.BaseView

/**
 * 订单详情界面管理接口
 */
interface OrderDetailActivityView :BaseView {

    /**
     * 刷新UI
     */
    fun refreshUIView(orderEntity: OrderEntity)

    /**
     * 打开取消订单界面
     */
    fun jump2CancelOrder(orderCancelType: OrderCancelType)

    /**
     * 打开支付订单界面
     */
    fun jump2PayOrder(payOrder: PayOrderInfo)

    /**
     * 初始化时间选择器
     * @param parkEndHour
     * @param parkEndMin
     */
    fun initTimePicker(parkEndHour:Int, parkEndMin:Int)


}
