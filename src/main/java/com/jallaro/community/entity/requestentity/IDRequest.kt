package com.jallaro.community.entity.requestentity

/**
 * 公用请求体
 * @param id id
 */
data class IDRequest(

    //公共ID
    var id:Int = 0
)
