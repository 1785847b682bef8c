package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.interfaces.view.BaseView

/**
 * 申请退款界面交互接口
 */
interface ApplyRefundActivityView:BaseView {
}
