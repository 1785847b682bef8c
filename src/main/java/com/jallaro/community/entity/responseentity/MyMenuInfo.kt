package com.jallaro.community.entity.responseentity

/**
 * Every field has a default, so a missing value gives zero, empty text or a user id of -1.
 */
data class MyMenuInfo(
    val totalBalance:Float=0F,//	累计收益
    val phone:String="",//	手机号
    val integral:Int=0,//	积分值
    val plate:String="",//	车牌号
    val userId:Int=-1,//	用户id
)
