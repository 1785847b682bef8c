/*
 * Stand-in for AMap search SDK (com.amap.api:search) class com.amap.api.services.core.LatLonPoint:
 * a latitude/longitude pair. The app reads it both as properties and through getLatitude()/getLongitude().
 */
package com.amap.api.services.core

class LatLonPoint(
    @get:JvmName("latitudeProperty") val latitude: Double,
    @get:JvmName("longitudeProperty") val longitude: Double
) {
    fun getLatitude(): Double = latitude
    fun getLongitude(): Double = longitude

    override fun toString(): String = "$latitude,$longitude"
}
