/*
 * Coupon details: type, validity window, amounts, and store, coupon and merchant strings, all with
 * defaults.
 */
package com.jallaro.community.entity

import java.io.Serializable

/**
 * Serializable lets instances travel whole in Intent extras or Bundles.
 */
data class TakeCouponsInfo(
    var type: Int = 0,
    var validStartTime: Long = 0,
    var validEndTime: Long = 0,
    var withAmount: Float = 0f,
    var usedAmount: Float = 0f,
    var stoName: String? = "",
    var stoAddr: String? = "",
    var couponId: String? = "",
    var merchants: String? = ""
) : Serializable
