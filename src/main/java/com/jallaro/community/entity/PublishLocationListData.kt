/*
 * Mutable name, address and coordinates of a single place.
 */
package com.jallaro.community.entity

class PublishLocationListData {
    /**
     * -1000.0 lies outside any valid latitude or longitude.
     */
    var lat: Double = -1000.0
    var lng: Double = -1000.0
    var name: String = ""
    var address: String = ""
}
