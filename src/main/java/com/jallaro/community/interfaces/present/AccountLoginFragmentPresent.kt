/*
 * Presenter contract for signing in with a user name and a password.
 */
package com.jallaro.community.interfaces.present

/**
 *  @Description:账号登录Present
 */

interface AccountLoginFragmentPresent : BasePresent {
    fun login(userName: String, password: String)
}
