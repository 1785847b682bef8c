/*
 * Code login contract: getLoginVCode takes the phone, and vCodeLogin takes the phone plus the code
 * text.
 */
package com.jallaro.community.interfaces.present

interface VCodeLoginFragmentPresent : BasePresent {
    fun vCodeLogin(phone: String, msg: String)
    fun getLoginVCode(phone: String)
}
