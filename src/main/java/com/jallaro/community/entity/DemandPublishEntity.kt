/*
 * Holds one published demand entry: company details, a dynamic post with pictures, an optional
 * goods info, a creation time and a browse count; every property has a default, so a no-argument
 * call yields a filled sample record.
 */
package com.jallaro.community.entity

/**
 * The default picture list repeats the logoUrl argument four times, so a custom logoUrl also
 * changes the default pictures.
 */
data class DemandPublishEntity(
    val logoUrl: String = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2F2c.zol-img.com.cn%2Fproduct%2F124_500x2000%2F748%2FceZOdKgDAFsq2.jpg&refer=http%3A%2F%2F2c.zol-img.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1621503994&t=f0d98d7156b8da9a888c8f37ec3b734c",
    val companyId: String = "0",
    val companyName: String = "测试数据公司名称",
    val companyType: Int = 0,
    val companyDescription: String = "测试进行时",
    val companyDynamicTypeStr: String = "产品介绍",
    val companyDynamicDescription: String = "自用测试动态介绍",
    val companyDynamicPicList: ArrayList<String> = arrayListOf(logoUrl,logoUrl,logoUrl,logoUrl),
    val goodInfo: DemandGoodsInfo? = DemandGoodsInfo(),
    val createTime: Long = 1618283999392L,
    val browseTime: Int = 1000
)
