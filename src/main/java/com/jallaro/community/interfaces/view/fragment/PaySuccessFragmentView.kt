package com.jallaro.community.interfaces.view.fragment

/**
 * 支付成功界面供view层调用的接口
 */
interface PaySuccessFragmentView {
}
