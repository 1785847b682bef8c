/*
 * Presenter contract for adding a plate: setPlate accepts a nullable request, and addPlate
 * receives the View that triggered it.
 */
package com.jallaro.community.interfaces.present

import android.view.View
import com.jallaro.community.entity.requestentity.AddVehiclePlateReq

interface AddCarActivityPresent : BasePresent {
    fun setPlate(addVehiclePlateReq: AddVehiclePlateReq?)
    fun addPlate(view: View)
}
