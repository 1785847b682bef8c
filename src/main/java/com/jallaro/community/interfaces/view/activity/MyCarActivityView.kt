/*
 * Extends BaseView with one refresh for the list of car numbers.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 我的车辆界面供view层调用的接口
 */
interface MyCarActivityView : BaseView {

    /**
     * plateList is nullable, so a null list must be handled.
     */
    fun refreshCarList(plateList: ArrayList<CarNumberInfo>?)
}
