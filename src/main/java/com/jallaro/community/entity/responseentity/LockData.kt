package com.jallaro.community.entity.responseentity

//蓝牙锁信息
data class LockData(
    val endDate:Long,//	结束日期
    val beginDate:Long,//	开始日期
    val billingRules:Float,//计费规则
    val expenseType:Int=1,//	费用类型
    val estateId:String=""//	小区id
)
