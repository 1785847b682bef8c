/*
 * Extends BaseView with a detail refresh and an argument-free finish call.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.responseentity.CouponDetailInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 优惠券详情界面管理接口
 */
interface CouponsDetailUseActivityView:BaseView {

    /**
     * couponDetailInfo is nullable, so implementations must handle a missing detail without
     * failing.
     */
    fun refreshUI(couponDetailInfo: CouponDetailInfo?)


    fun acFinish()
}
