/*
 * Declares the same code request and password change methods as ForgetPasswordFragmentPresent, for
 * the settings screen.
 */
package com.jallaro.community.interfaces.present

interface SettingLoginPasswordFragmentPresent : BasePresent {
    fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String)
    fun getVCode(phoneStr: String)
}
