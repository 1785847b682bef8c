package com.jallaro.community.entity

/**
 * 描述: 拼单商品信息
 */
data class DemandGoodsInfo(
    val goodsPicUrl: String = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2F2c.zol-img.com.cn%2Fproduct%2F124_500x2000%2F748%2FceZOdKgDAFsq2.jpg&refer=http%3A%2F%2F2c.zol-img.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1621503994&t=f0d98d7156b8da9a888c8f37ec3b734c",
    val goodsTitle: String = "测试商品标题",
    val oldPrice: Float = 100f,
    val newPrice: Float = 88f,
    val goodsId: String = "g123"
)
