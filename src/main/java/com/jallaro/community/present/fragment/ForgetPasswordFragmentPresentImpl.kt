/*
 * Runs the forgotten-password flow for a fragment view through two separate requests. getVCode
 * asks for a code for a phone number. commitChangePassword sends password, zPassword, msg and
 * phoneStr as one ForgetPasswordReq. Both requests are built the same way: HttpUtils.ioMain(),
 * then ResponseTransformer.handleResult, then a UserObServer that reports a true or false result
 * plus a message. No state passes between the two calls, so the caller must supply the code it
 * received as msg.
 */
package com.jallaro.community.present.fragment

import android.content.Context

import com.jallaro.community.entity.requestentity.ForgetPasswordReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.ForgetPasswordFragmentPresent
import com.jallaro.community.interfaces.view.fragment.ForgetPasswordFragmentView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class ForgetPasswordFragmentPresentImpl(context: Context, forgetPasswordFragmentView: ForgetPasswordFragmentView) : ForgetPasswordFragmentPresent {

    private var context: Context? = context
    private var forgetPasswordFragmentView: ForgetPasswordFragmentView? = forgetPasswordFragmentView

    override fun getVCode(phoneStr: String) {
        HttpUtils.getRetrofit().getChangePasswordVCode(phoneStr)
                .compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    // Unlike the login presenter, this handler does not check the status, so every
                    // response that reaches onNext is reported as success.
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        forgetPasswordFragmentView?.showGetVCodeResult(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        forgetPasswordFragmentView?.showGetVCodeResult(false, e.message.toString())
                    }
                })
    }

    override fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String) {
        // The arguments keep the method's parameter order, so the constructor's field order must
        // match it.
        val forgetPasswordReq = ForgetPasswordReq(password, zPassword, msg, phoneStr)
        HttpUtils.getRetrofit().forgetPassword(forgetPasswordReq)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        forgetPasswordFragmentView?.showModifyPasswordResult(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        forgetPasswordFragmentView?.showModifyPasswordResult(false, e.message.toString())
                    }
                })
    }

    /**
     * After this call the view callbacks do nothing. A new request would throw at context!!.
     */
    override fun release() {
        context = null
        forgetPasswordFragmentView = null
    }
}
