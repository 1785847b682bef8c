/*
 * Extends BaseView with a refresh that takes a non-null PayOrderInfo, plus a toast variant.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 确认订单界面管理接口
 */
interface ConfirmOrderActivityView:BaseView {

    fun refreshUIView(payOrderInfo: PayOrderInfo)

    /**
     * Overloads BaseView.showToast without a Context. Omitting isFinish passes false, and
     * implementations inherit that default.
     */
    fun showToast(msg:String?,isFinish:Boolean = false)


}
