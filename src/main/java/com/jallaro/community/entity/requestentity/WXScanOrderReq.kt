/*
 * Carries lockId, plate and a time span plus payType, which is a val defaulting to "app".
 */
package com.jallaro.community.entity.requestentity

data class WXScanOrderReq(
    var lockId: String,
    var endTime: Long,
    var beginTime: Long,
    var plate: String,
    val payType: String = "app"
)
