/*
 * Part of the stand-in for the AMap search SDK (com.amap.api:search), whose server can't be had:
 * the place file /places.json (stubs/data) that the POI search, input tips and (reverse) geocoding
 * stand-ins search by keyword, city, type and distance. Answers arrive on the main thread, as the
 * real SDK delivers them.
 */
package com.amap.api.services.core

import android.location.Location
import android.os.Handler
import android.os.Looper
import org.json.JSONArray

internal class Place(
    val id: String, val name: String, val address: String, val province: String, val city: String,
    val district: String, val adcode: String, val township: String, val type: String,
    val latitude: Double, val longitude: Double
)

internal object Places {
    /** AMap's names of the type codes the place file uses. */
    private val typeNames = mapOf(
        "150900" to "交通设施服务;停车场;停车场相关", "060101" to "购物服务;商场;购物中心",
        "141201" to "科教文化服务;学校;高等院校", "141203" to "科教文化服务;学校;小学",
        "090101" to "医疗保健服务;综合医院;三级甲等医院"
    )

    val all: List<Place> by lazy {
        val text = Places::class.java.getResourceAsStream("/places.json")!!.bufferedReader(Charsets.UTF_8).use { it.readText() }
        val array = JSONArray(text)
        (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            Place(
                o.getString("id"), o.getString("name"), o.getString("address"), o.optString("province"),
                o.getString("city"), o.getString("district"), o.optString("adcode"), o.optString("township"),
                o.getString("type"), o.getDouble("latitude"), o.getDouble("longitude")
            )
        }
    }

    private val main = Handler(Looper.getMainLooper())

    fun post(answer: () -> Unit) {
        main.post(answer)
    }

    fun distance(point: LatLonPoint, place: Place): Float {
        val result = FloatArray(1)
        Location.distanceBetween(point.latitude, point.longitude, place.latitude, place.longitude, result)
        return result[0]
    }

    fun keywordMatches(place: Place, keyword: String?): Boolean =
        keyword.isNullOrBlank() || place.name.contains(keyword.trim(), true) || place.address.contains(keyword.trim(), true)

    /** An empty city means the whole country; "深圳" and "深圳市" name the same city. */
    fun cityMatches(place: Place, city: String?): Boolean =
        city.isNullOrBlank() || place.city.removeSuffix("市") == city.trim().removeSuffix("市") || place.adcode == city.trim()

    /** Types are "|"-separated codes or names; a code ending in "00" pairs names its whole group. */
    fun typeMatches(place: Place, types: String?): Boolean = types.isNullOrBlank() || types.split('|').any {
        var code = it.trim()
        if (code.all(Char::isDigit)) {
            while (code.length > 2 && code.endsWith("00")) code = code.dropLast(2)
            code.isNotEmpty() && place.type.startsWith(code)
        } else code.isNotEmpty() && typeNames[place.type].orEmpty().contains(code)
    }

    fun poiItem(place: Place, distance: Int = -1): PoiItem =
        PoiItem(place.id, LatLonPoint(place.latitude, place.longitude), place.name, place.address).apply {
            adCode = place.adcode
            adName = place.district
            cityName = place.city
            provinceName = place.province
            typeCode = place.type
            typeDes = typeNames[place.type].orEmpty()
            this.distance = distance
        }
}
