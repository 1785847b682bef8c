/*
 * Presenter contract that reports login state synchronously as a Boolean.
 */
package com.jallaro.community.interfaces.present

interface LoginRegisterActivityPresent : BasePresent {

    fun isLogin(): Boolean
}
