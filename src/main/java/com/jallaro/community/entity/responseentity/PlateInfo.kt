package com.jallaro.community.entity.responseentity

/**
 * 车牌号
 */
data class PlateInfo(
    var plate: String = "",//车牌号
    var id: Int = 0,//id
    var userId: Int = 0,//用户id
    var status: String = "",//0默认，1选中
)
