/*
 * Booking presenter contract: it loads the user's plates and creates an order either from
 * SaveParkOrderInfo or from a lock id with begin and end times. It then looks up or opens the
 * order detail. Both ways of creating an order take an Int payType.
 */
package com.jallaro.community.interfaces.present

import com.jallaro.community.entity.SaveParkOrderInfo

interface SaveParkOrderActivityPresent : BasePresent {
    fun getAllCarPlate()
    fun jumpToMyCarActivity()
    fun saveParkOrder(
        saveParkOrderInfo: SaveParkOrderInfo,
        payType: Int
    )

    fun scanOrder(
        lockId: String,
        beginTime: Long,
        endTime: Long,
        plate: String,
        payType: Int
    )

    fun jumpToOrderDetailActivity()
    fun searchOrderDetail(_orderId: String?)
}
