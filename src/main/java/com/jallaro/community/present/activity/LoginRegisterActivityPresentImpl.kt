/*
 * Answers whether the user is logged in by asking a LoginValidationModelImpl that is built with
 * the same context.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.interfaces.model.LoginValidationModel
import com.jallaro.community.interfaces.present.LoginRegisterActivityPresent
import com.jallaro.community.model.LoginValidationModelImpl

class LoginRegisterActivityPresentImpl(
    context: Context
): LoginRegisterActivityPresent {

    private var context: Context? = context

    private var loginValidationModel: LoginValidationModel? = LoginValidationModelImpl(context)

    override fun isLogin(): Boolean {
        // The user counts as logged in only when validationLogin(false) returns 0. A null model
        // compares null with 0 and gives false.
        return loginValidationModel?.validationLogin(false) == 0
    }

    /**
     * This clears only the context and leaves the model as it is.
     */
    override fun release() {
        context = null
    }
}
