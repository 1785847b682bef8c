/*
 * Reads and refreshes login state stored in the default MMKV instance under the keys isFirstLogin,
 * user_name, user_password and token. validationLogin only reads storage and turns what it finds
 * into a status code. updateToken logs in again over HTTP with the saved name and password, writes
 * the returned token back, and reports through UpdateTokenCallback. The response transformer and
 * observer use the context, so updateToken must run before release.
 */
package com.jallaro.community.model

import android.content.Context
import android.util.Log
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.model.LoginValidationModel
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.tencent.mmkv.MMKV

class LoginValidationModelImpl(context: Context?) : LoginValidationModel {

    private val mmkv = MMKV.defaultMMKV()

    var context: Context? = context

    /**
     * Status codes by case. A stored token gives 0. With no token, isFirstLogin true (also the
     * default when the key is absent) gives -1. With no token and not a first login, a missing
     * name or password gives -3. Otherwise the result is -2. isJumpToLogin is never read.
     */
    override fun validationLogin(isJumpToLogin: Boolean): Int {

        var isFirstLogin = mmkv?.decodeBool("isFirstLogin", true)
        val userName: String? = mmkv?.decodeString("user_name")
        val userPwd: String? = mmkv?.decodeString("user_password")

        val userToken: String? = mmkv?.decodeString("token")
        when {
            userToken.isNullOrEmpty() -> {
                when {
                    isFirstLogin!! -> {
                        return -1
                    }
                    userName.isNullOrEmpty() || userPwd.isNullOrEmpty() -> {
                        return -3
                    }
                    else -> {
                        return -2
                    }
                }
            }
            else -> return 0
        }
    }

    override fun updateToken(updateTokenCallback: UpdateTokenCallback) {
        val userName: String? = mmkv?.decodeString("user_name")
        val userPwd: String? = mmkv?.decodeString("user_password")

        Log.d("updateToken", "userName:" + userName)

        // If either credential is empty, no request is sent and neither callback fires.
        if (!userName.isNullOrEmpty() && !userPwd.isNullOrEmpty()) {
            HttpUtils.getRetrofit(isJson = false).accountPasswordLogin(
                userName,
                userPwd
            ).compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        //更新保存的token
                        mmkv?.encode("token", t.token)
                        updateTokenCallback.onSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        updateTokenCallback.onFailure(0)
                    }
                })
        }
    }

    override fun release() {
        context = null
    }

    interface UpdateTokenCallback {
        fun onSuccess()
        fun onFailure(errorType: Int)
    }
}
