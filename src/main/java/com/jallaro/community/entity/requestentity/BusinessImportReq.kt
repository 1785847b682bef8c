package com.jallaro.community.entity.requestentity

/**
 * 商家入驻请求
 */
data class BusinessImportReq (
    //企业名称
    val entName :String = "",
    //所属行业 1：民宿
    val field : Int = 0,
    //简称
    val abbreviationName : String ="",
    //注册地址
    val registerAddr : String ="",
    //联系人名字
    val contractName : String ="",
    //联系人号码
    val contract_phone : String ="",

    )
