package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.entity.MyWalletInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 我的钱包（余额）界面管理接口
 */
interface MyWalletActivityView:BaseView {
    /**
     * 刷新钱包信息（余额）
     * @param info
     */
    fun refreshMyWalletInfo(info:MyWalletInfo)
}
