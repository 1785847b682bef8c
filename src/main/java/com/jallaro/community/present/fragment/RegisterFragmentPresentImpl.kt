/*
 * Drives the SMS sign-up screen: one call asks for a verification code for a phone number, and the
 * other sends phone, code and password as an SMSRegisterReq. Both calls go out through a Retrofit
 * client built with needToken = false, and both report success, or failure with the error message,
 * to the view. Both calls read the context with !!, so it must still be set when either one
 * starts. release() also clears the view, so results that arrive later are dropped.
 */
package com.jallaro.community.present.fragment

import android.content.Context
import android.util.Log

import com.jallaro.community.entity.requestentity.SMSRegisterReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.RegisterFragmentPresent
import com.jallaro.community.interfaces.view.fragment.RegisterFragmentView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

/**
 *  注册Fragment Presenter实现类
 */
class RegisterFragmentPresentImpl(context: Context, registerFragmentView: RegisterFragmentView) : RegisterFragmentPresent {

    private var context: Context? = context
    private var registerFragmentView: RegisterFragmentView? = registerFragmentView

    /**
     * 获取注册验证码
     */
    override fun getRegisterVCode(phoneStr: String) {
        // The second argument is the only difference from the "1" that
        // VCodeLoginFragmentPresentImpl sends to this same endpoint.
        HttpUtils.getRetrofit(needToken = false).getLoginRegisterVCode(phoneStr, "2")
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // e.message.toString() gives the text "null" when the throwable has no
                        // message, so the view always receives a string.
                        registerFragmentView?.showSMSResult(false, e.message.toString())
                    }

                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        registerFragmentView?.showSMSResult(true)
                    }
                })
    }

    /**
     * 手机验证码注册
     */
    override fun register(phoneStr: String, vCode: String, password: String) {
        val req = SMSRegisterReq(phoneStr, vCode, password)
        HttpUtils.getRetrofit(needToken = false)
                .messageRegister(req)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        Log.d("SMS_REGISTER:F", e.message.toString())
                        registerFragmentView?.showRegisterResult(false, e.message.toString())
                    }

                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // Success is reported without reading t.data, so the body of the response
                        // is ignored.
                        registerFragmentView?.showRegisterResult(true)
                    }

                })
    }

    /**
     * 内存回收
     */
    override fun release() {
        context = null
        registerFragmentView = null
    }

}
