/*
 * Holds one parking space's management data, including its lock numbers, rent, dates and open
 * periods.
 */
package com.jallaro.community.entity.responseentity

import com.jallaro.community.enums.Enums

/**
 * Every field has a default, so missing values become empty strings, zero, an empty list, or the
 * FREE and CLOSE state codes.
 */
data class MyParkManage(
    val placeId:String="",//	车位id
    val billingRules:Float=0f,//	计费规则
    val lockerIds:String="",//	蓝牙锁的编号
    val placeNumbering:String="",//	车位编号
    val street:String="",//	街道
    val name:String="",//	小区名字
    val beginDate:Long=0,//	开始日期
    val endDate:Long=0,//	结束日期
    val rentalCycle:List<Int> = mutableListOf(),//	开放时间段
    val placeRent:Float=0F,
    val state:Int=Enums.MyParkManageState.FREE.state,//	订阅方式状态
    val openState:Int=Enums.MyParkManageOpenState.CLOSE.state

)
