/*
 * Extends BaseView with a refresh whose signature matches PublishRecordActivityView.refreshUI and
 * takes a nullable MyPublishInfo list.
 */
package com.jallaro.community.interfaces.view.fragment

import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 发布界面顶层view处理
 */
interface PublishFragmentView:BaseView {

    fun refreshUI(dataList: ArrayList<MyPublishInfo>?)
}
