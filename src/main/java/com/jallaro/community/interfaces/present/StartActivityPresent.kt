package com.jallaro.community.interfaces.present

/**
 *  @Description: 实现逻辑流程 启动页
 */

interface StartActivityPresent : BasePresent {
    /*
    * 启动页判断是否登录
    * */
    fun isLogin()
}
