package com.jallaro.community.interfaces.view.activity

/**
 * 支付结果处理界面供view层调用的接口
 */
interface PayResultActivityView {
}
