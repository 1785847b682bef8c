/*
 * Bundles phone, msg and password into one mutable request value.
 */
package com.jallaro.community.entity.requestentity

data class SMSRegisterReq(
    var phone: String,
    var msg: String,
    var password: String
)
