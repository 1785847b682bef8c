/*
 * Extends BaseView with one refresh whose ParkDetailInfo argument is non-null, so callers must
 * supply a value.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.responseentity.ParkDetailInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 发布停车位界面供view层调用的接口
 */
interface SaveParkActivityView:BaseView {
    fun refreshUiView(parkDetailInfo: ParkDetailInfo)


}
