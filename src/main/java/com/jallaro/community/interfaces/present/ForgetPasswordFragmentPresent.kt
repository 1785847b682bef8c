/*
 * Password reset contract: getVCode needs only the phone, while commitChangePassword takes
 * password, zPassword, msg and phoneStr together.
 */
package com.jallaro.community.interfaces.present

interface ForgetPasswordFragmentPresent : BasePresent {
    fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String)
    fun getVCode(phoneStr: String)
}
