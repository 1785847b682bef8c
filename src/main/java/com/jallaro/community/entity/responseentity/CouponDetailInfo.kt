/*
 * Holds one coupon's details as read-only fields: a validity window as two Long values, Float
 * amounts, store contacts and ids.
 */
package com.jallaro.community.entity.responseentity

data class CouponDetailInfo(
    val type: Int,
    val validStartTime: Long,
    val validEndTime: Long,
    val withAmount: Float,
    val usedAmount: Float,
    val stoName: String,
    val stoAddr: String,
    val state: Int,
    val stoPhone: String,
    val couponNumber: String,
    val couponId: String,
    val id: String
)
