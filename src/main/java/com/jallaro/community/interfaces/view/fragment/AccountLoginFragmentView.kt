/*
 * Does not extend BaseView; its one callback carries a success flag and a message.
 */
package com.jallaro.community.interfaces.view.fragment

/**
 * 账号登录界面供view层调用的接口
 */
interface AccountLoginFragmentView {


    /**
     * Callers may omit msg, and then the declared default applies.
     */
    fun loginResult(isSuccess:Boolean,msg:String = "")

}
