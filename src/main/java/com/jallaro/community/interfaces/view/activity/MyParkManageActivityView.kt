/*
 * Extends BaseView with one refresh that takes a read-only, nullable List of MyParkManage.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.responseentity.MyParkManage
import com.jallaro.community.interfaces.view.BaseView

/**
 * 我的车位管理界面供view层调用的接口
 */
interface MyParkManageActivityView : BaseView {
    fun refreshUIView(mDataList: List<MyParkManage>?)
}
