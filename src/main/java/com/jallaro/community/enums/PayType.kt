/*
 * Pairs each payment method's Chinese display label with its int code, 0 or 1.
 */
package com.jallaro.community.enums

enum class PayType(val typeStr: String, val type: Int) {
    ALIPAY("支付宝", 0), WEIXIN_PAY("微信", 1)
}
