package com.jallaro.community.entity

/**
 * 描述: Banner图片实体类，imageRes和url二选一
 */
data class BannerDataBean(
    var imageRes: Int?,
    //或者是网络图片的URL
    var imageUrl: String? = ""
)
