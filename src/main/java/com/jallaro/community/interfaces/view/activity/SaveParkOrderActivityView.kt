/*
 * Extends BaseView with a car number update, a success dialog and an argument-free finish call.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.interfaces.view.BaseView

/**
 * 发布停车位订单界面供view层调用的接口
 */
interface SaveParkOrderActivityView : BaseView {

    fun updateCarNum(carNum: String)

    /**
     * placeNumber is nullable, while carNum above is not.
     */
    fun showOrderSuccessDialog(placeNumber: String?)

    fun acFinish()
}
