package com.jallaro.community.entity

//钱包的完整信息
data class MyWalletInfo(
    val walletId : String,
    val createDate : Long,
    val state : Int,
    val profitBalance :Float,
    val totalBalance : Float,
    val balance : Float
)
