/*
 * Plate list presenter contract: it fetches all plates, deletes a plate or marks it default by Int
 * id, and converts SelectPlateAllData items into CarNumberInfo items.
 */
package com.jallaro.community.interfaces.present

import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.entity.responseentity.SelectPlateAllData

interface MyCarActivityPresent : BasePresent {
    fun getMyAllPlate()
    fun deletePlate(id :Int)
    fun setPlateDefault(id:Int)
    /**
     * Returns a non-null list even when the input list is null.
     */
    fun adapterCarNumInfo(dataList: ArrayList<SelectPlateAllData>?): ArrayList<CarNumberInfo>
}
