/*
 * Stand-in for AMap location SDK (com.amap.api:location) interface com.amap.api.location.AMapLocationListener.
 */
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
