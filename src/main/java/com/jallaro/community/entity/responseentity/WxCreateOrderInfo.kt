/*
 * Pairs an estate id with an optional created order and optional WeChat payment fields, either of
 * which may be null.
 */
package com.jallaro.community.entity.responseentity

import java.io.Serializable

data class WxCreateOrderInfo(
        val estateId: String,
        val orderVo: CreateOrderInfo?,
        val payStr: WeChatPayInfo?
) : Serializable
