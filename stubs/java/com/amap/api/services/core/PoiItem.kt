/*
 * Stand-in for AMap search SDK (com.amap.api:search) class com.amap.api.services.core.PoiItem:
 * one place of the stand-in's place file (see Places). Members the place file has no data for
 * (phone, photos, indoor data...) are empty, as the real SDK gives them for such places; the
 * extension is null, as the real SDK gives it to a search that did not ask for extensions.
 */
package com.amap.api.services.core

import com.amap.api.services.poisearch.IndoorData
import com.amap.api.services.poisearch.Photo
import com.amap.api.services.poisearch.PoiItemExtension
import com.amap.api.services.poisearch.SubPoiItem

class PoiItem(val poiId: String, val latLonPoint: LatLonPoint, val title: String, val snippet: String) {
    var adCode = ""
    var adName = ""
    var cityName = ""
    var provinceName = ""
    var typeCode = ""
    var typeDes = ""
    /** Metres from the search centre; -1 when the search had none. */
    var distance = -1
    val cityCode = ""
    val provinceCode = ""
    val businessArea = ""
    val direction = ""
    val email = ""
    val tel = ""
    val website = ""
    val postcode = ""
    val parkingType = ""
    val enter: LatLonPoint? = null
    val exit: LatLonPoint? = null
    val isIndoorMap = false
    val indoorData = IndoorData("", 0, "")
    val poiExtension: PoiItemExtension? = null
    val photos: List<Photo> = emptyList()
    val subPois: List<SubPoiItem> = emptyList()

    override fun toString(): String = title
}
