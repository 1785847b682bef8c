/*
 * Stand-in for AMap search SDK (com.amap.api:search) class com.amap.api.services.road.Crossroad:
 * a crossroad near a reverse-geocoded point (the place file has none; see geocoder.Geocode.kt).
 */
package com.amap.api.services.road

class Crossroad(
    val direction: String, val distance: Float, val firstRoadId: String, val firstRoadName: String,
    val secondRoadId: String, val secondRoadName: String
)
