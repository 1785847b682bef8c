/*
 * Copies a reverse-geocoded road's direction, distance, id, coordinates and name into flat
 * properties when it is built.
 */
package com.jallaro.community.entity.responseentity

import com.amap.api.services.geocoder.RegeocodeRoad

class MRegeocodeRoad(regeocodeRoad: RegeocodeRoad) {
    val regeocodeRoadDirection = regeocodeRoad.direction
    val regeocodeRoadDistance = regeocodeRoad.distance
    val regeocodeRoadId = regeocodeRoad.id
    /**
     * Latitude and longitude are read out of the road's latLngPoint once, at construction.
     */
    val regeocodeRoadLat = regeocodeRoad.latLngPoint.latitude
    val regeocodeRoadLng = regeocodeRoad.latLngPoint.longitude
    val regeocodeRoadName = regeocodeRoad.name
}
