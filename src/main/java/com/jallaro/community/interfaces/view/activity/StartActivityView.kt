package com.jallaro.community.interfaces.view.activity

/**
 * 用户界面管理接口
 */
interface StartActivityView {

    /**
     * 用户登录检测回调
     */
    fun loginCheck(isLogin:Boolean)
}
