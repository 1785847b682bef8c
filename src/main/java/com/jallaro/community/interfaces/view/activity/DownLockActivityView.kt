package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.interfaces.view.BaseView

/**
 * 下降地锁界面管理接口
 */
interface DownLockActivityView:BaseView {
}
