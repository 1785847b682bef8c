/*
 * Copies a POI search photo's title and URL into its own properties.
 */
package com.jallaro.community.entity.responseentity

import com.amap.api.services.poisearch.Photo

//搜索poi的图片
class MPhoto(photo: Photo) {
    val photoTitle = photo.title
    val url = photo.url
}
