/*
 * Extends BaseView with a refresh that takes a nullable ArrayList of MyPublishInfo, the same
 * signature PublishFragmentView declares.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 发布记录界面供view层调用的接口
 */
interface PublishRecordActivityView : BaseView {
    fun refreshUI(dataList: ArrayList<MyPublishInfo>?)
}
