/*
 * Login-check contract: validationLogin returns an Int status directly, while updateToken reports
 * only through the callback passed in.
 */
package com.jallaro.community.interfaces.model

import com.jallaro.community.model.LoginValidationModelImpl

interface LoginValidationModel : BaseModel {
    fun updateToken(updateTokenCallback: LoginValidationModelImpl.UpdateTokenCallback)
    fun validationLogin(isJumpToLogin :Boolean): Int
}
