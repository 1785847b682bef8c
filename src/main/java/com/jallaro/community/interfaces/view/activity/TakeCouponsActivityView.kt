/*
 * Extends BaseView with a data push that takes a non-null list and a separate argument-free
 * refresh call.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 抢优惠券管理界面管理接口
 */
interface TakeCouponsActivityView:BaseView {

    fun notifyAdapter(data:ArrayList<TakeCouponsInfo>)

    fun emptyRefresh()
}
