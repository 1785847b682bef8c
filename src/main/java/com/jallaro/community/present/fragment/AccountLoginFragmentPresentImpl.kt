/*
 * Logs a user in with an account name and password and reports the result to a fragment view. The
 * request goes through HttpUtils.ioMain() and then ResponseTransformer.handleResult before a
 * UserObServer handles the outcome. release() nulls the context and view, and a later login call
 * throws at context!!.
 */
package com.jallaro.community.present.fragment

import android.content.Context

import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.AccountLoginFragmentPresent
import com.jallaro.community.interfaces.view.fragment.AccountLoginFragmentView
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.tencent.mmkv.MMKV

class AccountLoginFragmentPresentImpl(context: Context, accountLoginFragmentView: AccountLoginFragmentView) : AccountLoginFragmentPresent {

    private var context: Context? = context
    internal var accountLoginFragmentView: AccountLoginFragmentView? = accountLoginFragmentView

    internal val mmkv: MMKV? = MMKV.defaultMMKV()

    override fun login(userName: String, password: String) {
        HttpUtils.getRetrofit().accountPasswordLogin(userName, password)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // Only a status of 200 stores the credentials and token and reports
                        // success. Any other status that reaches onNext sends no callback to the
                        // view.
                        if (t.status == 200) {
                            // The name, the password and the response token are written under
                            // fixed keys in the default MMKV store, which lives longer than this
                            // presenter.
                            mmkv?.encode("user_name", userName)
                            mmkv?.encode("user_password", password)
                            mmkv?.encode("token", t.token)
                            accountLoginFragmentView?.loginResult(true)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // toString() on a null message gives the text "null", so the view always
                        // receives a string.
                        accountLoginFragmentView?.loginResult(false, e.message.toString())
                    }
                })
    }

    override fun release() {
        context = null
        accountLoginFragmentView = null
    }
}
