/*
 * Immutable order record where every field has a default, so OrderEntity() gives empty strings,
 * zero times and totals, state -1 and expenseType 1.
 */
package com.jallaro.community.entity

data class OrderEntity(
    val placeId : String ="",
    val contactsName  :String ="",
    val phone : String ="",
    val street : String="",
    val placeAddress : String="",
    val placeNumbering :String="",
    val lockerIds : String="",
    val orderId : String="",
    val currentExpenses : Number? =0,
    val beginTime : Long=0, //时间戳
    val endTime : Long=0,//时间戳
    val state : Int =-1,
    val billingRules : Float = 0.0F,
    val plate : String = "",
    val total : Int  =0,
    val expenseType : Int  =1
)
