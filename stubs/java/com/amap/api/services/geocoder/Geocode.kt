/*
 * Stand-in for AMap search SDK (com.amap.api:search) queries and results of
 * com.amap.api.services.geocoder: RegeocodeQuery/Result/Address, GeocodeQuery/Result/Address,
 * StreetNumber, AoiItem, BusinessArea and RegeocodeRoad. The place file has no AOIs, business
 * areas, roads or crossroads, so those lists are empty.
 */
package com.amap.api.services.geocoder

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.road.Crossroad

/** latLonType ("autonavi" or "gps") is not converted: the place file is in AMap's coordinates. */
class RegeocodeQuery(val point: LatLonPoint, internal val radius: Float, latLonType: String)

class RegeocodeResult(val regeocodeQuery: RegeocodeQuery, val regeocodeAddress: RegeocodeAddress)

class RegeocodeAddress(
    val province: String, val city: String, val district: String, val township: String, val adCode: String,
    val country: String, val countryCode: String, val formatAddress: String, val streetNumber: StreetNumber,
    val pois: MutableList<PoiItem>
) {
    val towncode = ""
    val building = ""
    val neighborhood = ""
    val aois: List<AoiItem> = emptyList()
    val businessAreas: List<BusinessArea> = emptyList()
    val roads: List<RegeocodeRoad> = emptyList()
    val crossroads: List<Crossroad> = emptyList()
}

class StreetNumber(val street: String, val number: String, val latLonPoint: LatLonPoint?, val direction: String, val distance: Float)

class AoiItem(val aoiId: String, val aoiName: String, val adCode: String, val aoiCenterPoint: LatLonPoint, val aoiArea: Float)

class BusinessArea(val name: String, val centerPoint: LatLonPoint)

class RegeocodeRoad(val id: String, val name: String, val distance: Float, val direction: String, val latLngPoint: LatLonPoint)

class GeocodeQuery(internal val locationName: String, internal val city: String?)

class GeocodeResult(val geocodeQuery: GeocodeQuery, val geocodeAddressList: List<GeocodeAddress>)

class GeocodeAddress(val latLonPoint: LatLonPoint)
