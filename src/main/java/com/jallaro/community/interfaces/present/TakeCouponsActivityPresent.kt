/*
 * Coupon claiming contract: it lists claimable coupons, lists those already claimed, and claims
 * one by a non-null string id.
 */
package com.jallaro.community.interfaces.present

interface TakeCouponsActivityPresent : BasePresent {
    /**
     * 可领取优惠券
     */
    fun queryShopCoupons()
    /**
     * 查询自己已领取的优惠券
     */
    fun queryMyCoupons()

    /**
     * 领券
     */
    fun takeCoupons(id: String)
}
