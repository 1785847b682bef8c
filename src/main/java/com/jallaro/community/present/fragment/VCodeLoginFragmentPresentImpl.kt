/*
 * Implements login by SMS code. getLoginVCode asks the server to send a code to the phone, and
 * vCodeLogin trades the phone and code for a token. After a successful login, the token and phone
 * are written to the default MMKV store before the view is told. Both calls read mContext with !!,
 * so they must run before release(), which drops the context and the view.
 */
package com.jallaro.community.present.fragment

import android.content.Context

import com.jallaro.community.entity.requestentity.VCodeLoginReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.VCodeLoginFragmentPresent
import com.jallaro.community.interfaces.view.fragment.VCodeLoginFragmentView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.tencent.mmkv.MMKV

/**
 *  验证码登录Fragment P 类，实现类
 */
class VCodeLoginFragmentPresentImpl(context: Context, vCodeLoginFragmentView: VCodeLoginFragmentView)
    : VCodeLoginFragmentPresent {

    private var mContext: Context? = context
    private var vCodeLoginFragmentView: VCodeLoginFragmentView? = vCodeLoginFragmentView
    /**
     * defaultMMKV() is read once, when the presenter is built. The ?. calls below skip storing
     * anything if it returned null.
     */
    private val mmkv = MMKV.defaultMMKV()

    override fun getLoginVCode(phone: String) {
        // "1" here is the only difference from the "2" that RegisterFragmentPresentImpl sends to
        // this same endpoint.
        HttpUtils.getRetrofit(needToken = false).getLoginRegisterVCode(phone, "1")
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(mContext!!))
                .subscribe(object : UserObServer<String>(mContext!!) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        vCodeLoginFragmentView?.showSMSResult(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        vCodeLoginFragmentView?.showSMSResult(false, e.message.toString())
                    }
                })
    }

    override fun vCodeLogin(phone: String, msg: String) {
        // VCodeLoginReq takes the code first and the phone second, the reverse order of this
        // method's parameters.
        HttpUtils.getRetrofit(needToken = false).messageLogin(VCodeLoginReq(msg, phone))
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(mContext!!))
                .subscribe(object : UserObServer<String>(mContext!!) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // The token is saved before showLoginResult is called, so anything the
                        // view starts on success can already read it.
                        mmkv?.encode("token", t.data)
                        mmkv?.encode("user_name", phone)

                        vCodeLoginFragmentView?.showLoginResult(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        vCodeLoginFragmentView?.showLoginResult(false, e.message.toString())
                    }
                })
    }

    override fun release() {
        mContext = null
        vCodeLoginFragmentView = null
    }

}
