package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.interfaces.view.BaseView

/**
 * 更新车位开闭状态界面供view层调用的接口
 */
interface EditParkOpenStateActivityView : BaseView {
}
