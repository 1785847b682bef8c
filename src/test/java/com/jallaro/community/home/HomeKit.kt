package com.jallaro.community.home

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.fragment.HomeFragment
import com.tencent.mmkv.MMKV
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/** Helpers of the home-map tests (on top of TestSupport). */
object HomeKit {
    /** 深圳湾科技生态园停车场 (P01) and 海岸城购物中心停车场 (P04) of the place file. */
    val P01 = LatLng(22.52750, 113.94630)
    /**
     * Each test puts the device at one of these two points.
     */
    val P04 = LatLng(22.51750, 113.93600)

    /** Logs [phone] in, lets the device know where it is and marks the coupon pop-up as shown (unless [coupons]). */
    fun driver(phone: String, at: LatLng = P01, coupons: Boolean = false) {
        TestSupport.login(phone)
        // Stored inverted: true means the pop-up was already shown, so by default tests see no
        // coupon dialog.
        MMKV.defaultMMKV()!!.encode("coupon_show", !coupons)
        shadowOf(TestSupport.context as android.app.Application)
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = TestSupport.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A last known GPS fix, 30 m accurate and stamped now, at the requested point.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude; longitude = at.longitude; accuracy = 30f; time = System.currentTimeMillis()
        })
    }

    /** The location permission is refused: the device never gets a fix. */
    fun refuseLocation() = shadowOf(TestSupport.context as android.app.Application)
        .denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** MainActivity on its Home tab. */
    fun main(): MainActivity = TestSupport.kept(Robolectric.buildActivity(MainActivity::class.java).setup()).get()

    /**
     * single() fails the test unless exactly one HomeFragment is attached.
     */
    fun home(a: MainActivity): HomeFragment = a.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    fun map(a: MainActivity): AMap = a.findViewById<MapView>(R.id.map_home_map).map

    fun target(a: MainActivity): LatLng = map(a).cameraPosition.target

    /**
     * A tolerance of 1e-5 degrees is about 1.1 m of latitude.
     */
    fun near(x: LatLng, y: LatLng) = abs(x.latitude - y.latitude) < 1e-5 && abs(x.longitude - y.longitude) < 1e-5

    /** Zooms out as a user would, so that the car parks around come into view. */
    fun zoomOut(a: MainActivity) = map(a).moveCamera(CameraUpdateFactory.zoomTo(13f))

    /** The car-park markers in view (the markers that have a title). */
    fun parkMarkers(a: MainActivity): List<Marker> = map(a).mapScreenMarkers.filter { it.title != null }

    fun label(a: MainActivity) = TestSupport.text(a, R.id.tv_home_map_search_address)

    /** The Home tab has handled its active-order answer: the entry is hidden (no order) or tappable (an order). */
    fun orderAnswered(a: MainActivity) =
        a.findViewById<View>(R.id.tv_home_parking_order).let { it.visibility != View.VISIBLE || it.hasOnClickListeners() }
}
