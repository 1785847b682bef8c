/*
 * Presenter contract that lists managed parks and switches a place's open state using an Int.
 */
package com.jallaro.community.interfaces.present

interface MyParkManageActivityPresent : BasePresent {
    fun searchMyManagePublish()
    fun closeOpenPark(placeId: String,openState :Int)
}
