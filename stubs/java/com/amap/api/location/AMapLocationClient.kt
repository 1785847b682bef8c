/*
 * Stand-in for AMap location SDK (com.amap.api:location) class com.amap.api.location.AMapLocationClient
 * (the positioning device). It reports the location Android's LocationManager holds (the newest
 * last known fix of the providers the option's mode names), on the main thread, once when started
 * and then every 2 s (the real client's default interval) unless the option asks for one fix, until
 * stopped. Without a location permission it reports AMap's error 12, without any fix error 13.
 */
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

class AMapLocationClient(context: Context?) {
    private val appContext: Context = requireNotNull(context) { "Context参数不能为null" }.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null

    private val report = object : Runnable {
        override fun run() {
            listener?.onLocationChanged(locate())
            if (!option.isOnceLocation && !option.isOnceLocationLatest) handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        if (option != null) this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun startLocation() {
        handler.removeCallbacks(report)
        handler.post(report)
    }

    fun stopLocation() {
        handler.removeCallbacks(report)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun locate(): AMapLocation {
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return AMapLocation(null, 12, "缺少定位权限")
        val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = when (option.locationMode) {
            AMapLocationClientOption.AMapLocationMode.Device_Sensors -> listOf(LocationManager.GPS_PROVIDER)
            AMapLocationClientOption.AMapLocationMode.Battery_Saving -> listOf(LocationManager.NETWORK_PROVIDER)
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        }
        val fix = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: return AMapLocation(null, 13, "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用")
        return AMapLocation(fix, 0, "success")
    }

    private companion object {
        const val INTERVAL_MS = 2000L
    }
}
