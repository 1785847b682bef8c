/*
 * Sample earning entry whose action and date are fixed in init; only value varies.
 */
package com.jallaro.community.entity

class MyWalletParkEarningTestInfo (_value: Int) {
    var action: String
    var date: String
    var value: Int

    init {
        action = "充值"
        date = "2020-11-25 13:28"
        this.value = _value
    }
}
