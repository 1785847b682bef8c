/*
 * Stand-in for AMap location SDK (com.amap.api:location) class com.amap.api.location.AMapLocationClientOption.
 * The mode picks the providers asked (GPS, network or both); onceLocationLatest gives the same
 * single fix as onceLocation, there being only the last known location to choose from.
 */
package com.amap.api.location

class AMapLocationClientOption {
    var locationMode = AMapLocationMode.Hight_Accuracy
    var isOnceLocation = false
    var isOnceLocationLatest = false

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }
}
