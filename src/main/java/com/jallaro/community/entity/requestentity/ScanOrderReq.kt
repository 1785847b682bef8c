/*
 * Holds lockId, plate and a time span, and positional construction takes endTime before beginTime.
 */
package com.jallaro.community.entity.requestentity

data class ScanOrderReq(var lockId: String,
                        var endTime: Long,
                        var beginTime: Long,
                        var plate: String)
