/*
 * Does not extend BaseView; it reports SMS and login results, each as a success flag with an
 * optional message.
 */
package com.jallaro.community.interfaces.view.fragment

/**
 * 验证码登录界面供view层调用的接口
 */
interface VCodeLoginFragmentView {


    fun showSMSResult(isSuccess:Boolean,msg:String = "")

    fun showLoginResult(isSuccess:Boolean,msg:String = "")


}
