package com.jallaro.community.entity

/**
 * 描述: 优惠券信息
 */
data class CouponsInfo(
    var type: Int = 0,
    var validStartTime: Long = 0L, //优惠券使用时间
    var validEndTime: Long = 0L, //优惠券使用时间

    var withAmount: Float = 0F, //优惠券使用门槛(满多少)
    var usedAmount: Float = 0F, //优惠券减额度

    var stoName: String = "",//店铺名称

    var stoAddr: String = "",//店铺地址

    var state: Int = 0,//状态

    var id: String = "",//id


    var couponId: String = "",//优惠券id

    var stoPhone: String = "" //店铺电话
)
