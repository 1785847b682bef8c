/*
 * Stand-in for AMap search SDK (com.amap.api:search) class com.amap.api.services.geocoder.GeocodeSearch:
 * geocoding and reverse geocoding on the place file (see core.Places), answered with code 1000.
 * A point gets the province, city, district and township of the nearest place within ADMIN_RANGE
 * (none further away: the file knows nothing there), the places within the query radius as POIs,
 * and the street and number of the nearest of them.
 */
package com.amap.api.services.geocoder

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class GeocodeSearch(context: Context?) {
    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener?) {
        this.listener = listener
    }

    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val near = Places.all.map { it to Places.distance(query.point, it) }.sortedBy { it.second }
        val admin = near.firstOrNull()?.takeIf { it.second <= ADMIN_RANGE }?.first
        val radius = if (query.radius > 0) query.radius else DEFAULT_RADIUS
        val inRadius = near.filter { it.second <= radius }
        val closest = inRadius.firstOrNull()
        val street = closest?.let { STREET_NUMBER.find(it.first.address) }
        val streetNumber = StreetNumber(
            street?.groupValues?.get(1).orEmpty(), street?.groupValues?.get(2).orEmpty(),
            closest?.let { LatLonPoint(it.first.latitude, it.first.longitude) }, "", closest?.second ?: 0f
        )
        val address = RegeocodeAddress(
            admin?.province.orEmpty(), admin?.city.orEmpty(), admin?.district.orEmpty(), admin?.township.orEmpty(),
            admin?.adcode.orEmpty(), if (admin == null) "" else "中国", if (admin == null) "" else "CN",
            admin?.let { it.province + it.city + it.district + it.township + closest?.first?.name.orEmpty() }.orEmpty(),
            streetNumber, ArrayList(inRadius.map { Places.poiItem(it.first, it.second.toInt()) })
        )
        val result = RegeocodeResult(query, address)
        Places.post { listener?.onRegeocodeSearched(result, 1000) }
    }

    fun getFromLocationNameAsyn(query: GeocodeQuery) {
        val name = query.locationName.trim()
        val found = Places.all.filter {
            Places.cityMatches(it, query.city) && name.isNotEmpty() &&
                (it.name.contains(name) || it.address.contains(name) || name.contains(it.name) || name.contains(it.address))
        }.map { GeocodeAddress(LatLonPoint(it.latitude, it.longitude)) }
        val result = GeocodeResult(query, found)
        Places.post { listener?.onGeocodeSearched(result, 1000) }
    }

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)
        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
    }

    private companion object {
        const val ADMIN_RANGE = 30_000f
        const val DEFAULT_RADIUS = 1000f
        val STREET_NUMBER = Regex("^(.*?[路街道巷])(\\d+号)")
    }
}
