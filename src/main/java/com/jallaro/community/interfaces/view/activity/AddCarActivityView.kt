package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.interfaces.view.BaseView

/**
 * AddCarActivity界面管理接口
 */
interface AddCarActivityView:BaseView {
}
