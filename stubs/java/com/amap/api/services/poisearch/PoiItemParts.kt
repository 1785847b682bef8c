/*
 * Stand-in for AMap search SDK (com.amap.api:search) classes com.amap.api.services.poisearch
 * IndoorData, PoiItemExtension, Photo and SubPoiItem: the parts of a PoiItem the app reads.
 */
package com.amap.api.services.poisearch

import com.amap.api.services.core.LatLonPoint

class IndoorData(val poiId: String, val floor: Int, val floorName: String)

class PoiItemExtension(val opentime: String, private val rating: String) {
    fun getmRating(): String = rating
}

class Photo(val title: String, val url: String)

class SubPoiItem(
    val poiId: String, val latLonPoint: LatLonPoint, val title: String, val snippet: String,
    val subName: String, val subTypeDes: String, val distance: Int
)
