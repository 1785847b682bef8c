/*
 * Stand-in for AMap location SDK (com.amap.api:location) class com.amap.api.location.AMapLocation:
 * like the real one an android.location.Location, plus AMap's error code (0 = success) and text.
 */
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location?, val errorCode: Int, val errorInfo: String) : Location(location ?: Location("lbs"))
