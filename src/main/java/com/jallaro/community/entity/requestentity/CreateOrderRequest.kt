package com.jallaro.community.entity.requestentity

/**
 * 新增请求体
 * @param estateId
 * @param plate  车牌号
 * @param beginTime  预计进场
 * @param endTime  预计出场
 */
data class CreateOrderRequest(

    //小区id
    var estateId :String = "",

    //车牌号
    var plate :String = "",

    //预计进场
    var beginTime :Long = 0,

    //预计出场
    var endTime :Long =0

    )
