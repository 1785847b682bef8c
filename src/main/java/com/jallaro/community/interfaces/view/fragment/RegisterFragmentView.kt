/*
 * Does not extend BaseView; it reports an SMS result and a registration result, each as a flag
 * with an optional message.
 */
package com.jallaro.community.interfaces.view.fragment

/**
 * 注册界面供view层调用的接口
 */
interface RegisterFragmentView {

    fun showSMSResult(isSuccess:Boolean,msg:String = "")

    fun showRegisterResult(isSuccess:Boolean,msg:String = "")
}
