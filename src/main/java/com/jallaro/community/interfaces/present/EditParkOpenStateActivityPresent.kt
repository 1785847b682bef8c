/*
 * Presenter contract that sends a park's open time and date settings together as one
 * ParkOpenTimeAndDateReq.
 */
package com.jallaro.community.interfaces.present

import com.jallaro.community.entity.requestentity.ParkOpenTimeAndDateReq

interface EditParkOpenStateActivityPresent : BasePresent {
    fun updateParkOpenTimeAndDate(parkOpenTimeAndDateReq: ParkOpenTimeAndDateReq)
}
