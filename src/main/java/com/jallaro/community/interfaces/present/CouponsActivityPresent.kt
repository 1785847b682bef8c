/*
 * Coupon screen presenter contract with a single query method.
 */
package com.jallaro.community.interfaces.present

interface CouponsActivityPresent : BasePresent {
    /**
     * 查询自己已领取的优惠券
     */
    fun queryMyCoupons()
}
