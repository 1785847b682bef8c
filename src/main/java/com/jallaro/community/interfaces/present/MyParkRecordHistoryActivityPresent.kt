/*
 * Parking record presenter contract covering the active order, the history list and deletion by
 * order id.
 */
package com.jallaro.community.interfaces.present

interface MyParkRecordHistoryActivityPresent : BasePresent {
    fun searchActiveOrder()
    fun searchMyParkHistory()
    fun deleteParkHistory(orderId: String)
}
