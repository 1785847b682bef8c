package com.jallaro.community.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShotTmp {
    private fun shot(v: View, name: String) {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("/tmp/homemap-$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test
    fun shots() {
        HomeKit.driver("13622200098", HomeKit.P04, coupons = true)
        val a = HomeKit.main()
        waitUntil { HomeKit.label(a) == "海岸城购物中心停车场" }
        HomeKit.zoomOut(a)
        TestSupport.idleFor(1500)
        shot(a.window.decorView, "home")
        val d = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        if (d != null) shot(d.window!!.decorView, "coupons")
        TestSupport.click(a, R.id.tv_home_map_save_park_myself)
        val s = org.robolectric.Robolectric.buildActivity(com.jallaro.community.view.activity.SaveParkActivity::class.java,
            org.robolectric.Shadows.shadowOf(a).nextStartedActivity).setup().get()
        waitUntil { TestSupport.text(s, R.id.tv_save_park_park_info_name).isNotEmpty() }
        TestSupport.idleFor(500)
        shot(s.window.decorView, "savepark")
    }
}
