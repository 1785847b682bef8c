/*
 * Registration contract: register takes phone, code and password, and getRegisterVCode takes only
 * the phone.
 */
package com.jallaro.community.interfaces.present

interface RegisterFragmentPresent : BasePresent {
    fun register(phoneStr: String, vCode: String, password: String)
    fun getRegisterVCode(phoneStr: String)
}
