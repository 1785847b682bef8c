package com.jallaro.community.interfaces.view.fragment

/**
 * 支付失败界面view处理
 */
interface PayFailedFragmentView {
}
