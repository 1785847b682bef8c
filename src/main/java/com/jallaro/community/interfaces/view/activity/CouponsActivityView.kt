/*
 * Extends BaseView with one method that takes the coupon list.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 优惠券界面管理接口
 */
interface CouponsActivityView:BaseView {



    /**
     * dataList is nullable, so implementations must accept null as well as an empty list.
     */
    fun updateAllData(dataList: ArrayList<CouponsInfo>?)


}
