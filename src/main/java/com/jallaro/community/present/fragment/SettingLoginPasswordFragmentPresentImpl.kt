/*
 * Handles the password change in two steps. First it asks for an SMS code for a phone number. Then
 * it sends password, zPassword, msg and phoneStr together as one ModifyPasswordReq. Each call runs
 * only while mContext is set; after release() both return without sending anything. Results reach
 * the view as a success flag and, on failure, the error message.
 */
package com.jallaro.community.present.fragment

import android.content.Context

import com.jallaro.community.entity.requestentity.ModifyPasswordReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.SettingLoginPasswordFragmentPresent
import com.jallaro.community.interfaces.view.fragment.SettingLoginPasswordFragmentView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

/**
 *  设置登录密码Fragment P 类
 */
class SettingLoginPasswordFragmentPresentImpl(context: Context, settingLoginPasswordFragmentView: SettingLoginPasswordFragmentView) :
        SettingLoginPasswordFragmentPresent {

    /**
     * Both fields are public and nullable. release() clears both, and both network calls check
     * mContext before doing anything.
     */
    var mContext: Context? = context
    var mSettingLoginPasswordFragmentView: SettingLoginPasswordFragmentView? = settingLoginPasswordFragmentView

    /**
     * 获取修改密码验证码
     */
    override fun getVCode(phoneStr: String) {
        // let binds a non-null copy of mContext, so a release() that happens during setup cannot
        // null it inside the chain.
        mContext?.let { context ->
            HttpUtils.getRetrofit(needToken = false).getChangePasswordVCode(phoneStr)
                    .compose(HttpUtils.ioMain())
                    .compose(ResponseTransformer.handleResult(context))
                    .subscribe(object : UserObServer<String>(context) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A throwable without a message reaches the view as the text "null".
                            mSettingLoginPasswordFragmentView?.showGetVCodeResult(false, e.message.toString())
                        }

                        override fun onNext(t: BaseResponse<String>) {
                            super.onNext(t)
                            mSettingLoginPasswordFragmentView?.showGetVCodeResult(true)
                        }
                    })
        }
    }

    /**
     * 提交修改密码
     */
    override fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String) {
        val modifyPasswordReq = ModifyPasswordReq(password, zPassword, msg, phoneStr)
        // The request object is built even when mContext is null, but in that case nothing is
        // sent.
        mContext?.let { context ->
            HttpUtils.getRetrofit().modifyPassword(modifyPasswordReq)
                    .compose(HttpUtils.ioMain())
                    .compose(ResponseTransformer.handleResult(context))
                    .subscribe(object : UserObServer<String>(context) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            mSettingLoginPasswordFragmentView?.showModifyPasswordResult(false, e.message.toString())
                        }

                        override fun onNext(t: BaseResponse<String>) {
                            super.onNext(t)
                            mSettingLoginPasswordFragmentView?.showModifyPasswordResult(true)
                        }

                    })
        }
    }

    override fun release() {
        mContext = null
        mSettingLoginPasswordFragmentView = null
    }

}
