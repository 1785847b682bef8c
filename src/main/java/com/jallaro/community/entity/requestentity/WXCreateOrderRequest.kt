/*
 * Every property has a default, so it can be built with no arguments, and payType starts as "app".
 */
package com.jallaro.community.entity.requestentity

data class WXCreateOrderRequest(
    var estateId: String = "",
    var plate: String = "",
    var beginTime: Long = 0L,
    var endTime: Long = 0L,
    var payType: String = "app"
)
