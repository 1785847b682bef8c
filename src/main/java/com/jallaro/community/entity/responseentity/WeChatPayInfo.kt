/*
 * Serializable holder for the signed fields of a WeChat app payment request, every field kept as a
 * string.
 */
package com.jallaro.community.entity.responseentity

import java.io.Serializable

data class WeChatPayInfo(
        val mypackage: String = "Sign=WXPay",
        val appid: String = "YOUR_WECHAT_APP_ID",
        val sign: String = "",
        val partnerid: String = "",
        val prepayid: String = "",
        val noncestr: String = "",
        val timestamp: String = ""
) : Serializable
