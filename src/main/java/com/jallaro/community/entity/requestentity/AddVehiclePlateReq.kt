package com.jallaro.community.entity.requestentity

/**
 * The default of 0 for status and newEnergy matches none of the documented codes.
 */
data class AddVehiclePlateReq(
    var plate: String? = "",
    var status: Int = 0, /*车辆状态 1支持车位引导 2非新能源车*/
    var newEnergy: Int = 0    /*新能源车 1是 0否*/
)
