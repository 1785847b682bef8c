/*
 * Coupon detail presenter contract in which both the lookup and the use call accept a nullable id.
 */
package com.jallaro.community.interfaces.present

interface CouponsDetailUseActivityPresent : BasePresent {
    fun useCoupon(id:String?)
    fun searchCouponDetail(id:String?)
}
