/*
 * Pairs a msg with a phone in one mutable request.
 */
package com.jallaro.community.entity.requestentity

data class VCodeLoginReq(
    var msg: String,
    var phone: String
)
