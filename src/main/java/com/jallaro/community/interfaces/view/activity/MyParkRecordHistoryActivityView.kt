/*
 * Extends BaseView with two separate updates: a list of history entries and a single order.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.responseentity.ParkHistoryEntity
import com.jallaro.community.interfaces.view.BaseView

/**
 * 停车记录界面管理接口
 */
interface MyParkRecordHistoryActivityView:BaseView {

    /**
     * Takes a non-null MutableList.
     */
    fun updateHistoryOrder(dataList: MutableList<ParkHistoryEntity>)

    /**
     * A null orderEntity must be accepted.
     */
    fun updateActiveOrder(orderEntity: OrderEntity?)

}
