/*
 * Robolectric tests of the Home tab map in MainActivity. HomeKit logs in and sets location
 * permission and a last-known GPS fix before the activity is built, and the in-process server and
 * place data answer the searches. Assertions read the map camera, the on-screen markers (those
 * with a title are car parks) and the centre label. Searches answer asynchronously, so most checks
 * go through waitUntil or a fixed idle. The last test calls the POI and reverse-geocode models
 * directly and collects their EventBus posts, to show that each answer carries the stamp or flag
 * of its own request.
 */
package com.jallaro.community.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.nextStarted
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.home.HomeKit.P01
import com.jallaro.community.home.HomeKit.P04
import com.jallaro.community.home.HomeKit.driver
import com.jallaro.community.home.HomeKit.label
import com.jallaro.community.home.HomeKit.map
import com.jallaro.community.home.HomeKit.near
import com.jallaro.community.home.HomeKit.parkMarkers
import com.jallaro.community.home.HomeKit.target
import com.jallaro.community.model.GeocodeSearchModelImpl
import com.jallaro.community.model.PoiSearchModelImpl
import com.jallaro.community.view.activity.HomeSearchActivity
import com.jallaro.community.view.activity.OrderDetailActivity
import com.jallaro.community.view.activity.SaveParkActivity
import com.jallaro.community.view.activity.TakeCouponsActivity
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.HomeCouponsDialog
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Order

@RunWith(RobolectricTestRunner::class)
class HomeMapTest {

    /**
     * Closes the screens TestSupport keeps after each test, so one test's activities do not answer
     * the next test's checks.
     */
    @After fun closeScreens() = TestSupport.closeScreens()

    @Test
    fun myPositionAndLocateButton() { // H1
        driver("13622200001", P01)
        val a = HomeKit.main()
        // The first fix centres the camera on P01 at zoom 18. Moving away to P04 then tests that
        // the position marker stays behind.
        waitUntil { near(target(a), P01) && map(a).cameraPosition.zoom == 18f }
        map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(P04, 13f))
        TestSupport.idleFor(300)
        // my position stays (the centre pin went along; the titled one is P01's car-park marker)
        assertEquals(1, map(a).mapScreenMarkers.count { near(it.position, P01) && it.title == null })
        click(a, R.id.iv_home_map_location)
        waitUntil { near(target(a), P01) }
    }

    @Test
    fun locateWithoutAFixLeavesTheCamera() { // H1 rule
        driver("13622200013")
        HomeKit.refuseLocation()
        val a = HomeKit.main()
        // Permission is refused, so there is no fix. The locate button must leave the camera where
        // it was.
        val before = target(a)
        click(a, R.id.iv_home_map_location)
        TestSupport.idleFor(300)
        assertTrue(near(target(a), before))
    }

    @Test
    fun centreLabelAndCarParkMarkers() { // H2
        driver("13622200002", P04)
        val a = HomeKit.main()
        waitUntil { label(a) == "海岸城购物中心停车场" }
        // Markers only come into view after zooming out to 13. The set compared has three parks,
        // and the banner is hidden once the map has moved.
        HomeKit.zoomOut(a)
        // the car parks within 1 km that both the place search and /release/listEstateDimension know
        waitUntil { parkMarkers(a).map { it.title }.toSet() == setOf("海岸城购物中心停车场", "腾讯滨海大厦停车场", "南山书城停车场") }
        assertEquals(View.GONE, a.findViewById<View>(R.id.banner_home_map).visibility)
    }

    @Test
    fun tapACarParkMarker() { // H3
        driver("13622200003", P04)
        val a = HomeKit.main()
        waitUntil { label(a).isNotEmpty() }
        HomeKit.zoomOut(a)
        waitUntil { parkMarkers(a).size == 3 }
        val marker = parkMarkers(a).single { it.title == "腾讯滨海大厦停车场" }
        // onMarkerClick must return true (the click is consumed), then centre the camera on the
        // marker and set the label to its park.
        assertTrue(HomeKit.home(a).onMarkerClick(marker))
        waitUntil { near(target(a), marker.position) && label(a) == "腾讯滨海大厦停车场" }
    }

    @Test
    fun searchAPlaceAndJumpThere() { // H4
        driver("13622200004", P04)
        val a = HomeKit.main()
        waitUntil { label(a) == "海岸城购物中心停车场" }
        click(a, R.id.rl_home_map_search)
        val s = Robolectric.buildActivity(HomeSearchActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val list = s.findViewById<RecyclerView>(R.id.rv_home_search)
        // A query of only spaces must give an empty list, not a search.
        s.findViewById<EditText>(R.id.et_home_search).setText("  ")
        TestSupport.idleFor(300)
        assertEquals(0, list.adapter!!.itemCount)
        s.findViewById<EditText>(R.id.et_home_search).setText("书城")
        // "书城" yields a single row. Its 950m distance is measured from the P04 centre.
        waitUntil { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("南山书城停车场", text(row.findViewById(R.id.tv_item_location_name)))
        assertEquals("950m", text(row.findViewById(R.id.tv_item_location_distance)))
        assertEquals("广东省深圳市南山区南海大道2748号", text(row.findViewById(R.id.tv_item_location_address)))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.iv_home_search_delete_all).visibility)
        // Tapping a row finishes the search screen, and the Home label changes to the chosen
        // place.
        row.performClick()
        assertTrue(s.isFinishing)
        waitUntil { label(a) == "南山书城停车场" }
    }

    @Test
    fun openTheParkDetailOfTheMapCentre() { // H5 entry
        driver("13622200005", P04)
        val a = HomeKit.main()
        waitUntil { label(a) == "海岸城购物中心停车场" && HomeKit.orderAnswered(a) }
        click(a, R.id.tv_home_map_save_park_myself)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(SaveParkActivity::class.java.name, intent.component!!.className)
        // The centre place's id, P04, is passed as poiId to SaveParkActivity.
        assertEquals("P04", intent.getStringExtra("poiId"))
    }

    @Test
    fun activeOrderEntryOpensTheOrderAndBlocksBooking() { // H9
        driver("13622200009", P04)
        val user = server.user("13622200009")!!
        val now = System.currentTimeMillis()
        // An active order for this user on a P08 space, running from now to an hour later
        // (3_600_000 ms). It is added under the server's lock before MainActivity starts, so the
        // first order query sees it.
        val order = Order("H9-1", user.id, server.spaces.first { it.park.id == "P08" }, "粤B00009", now, now + 3_600_000, 1, now)
        synchronized(server) { server.orders.add(order) }
        val a = HomeKit.main()
        val entry = a.findViewById<View>(R.id.tv_home_parking_order)
        waitUntil { entry.visibility == View.VISIBLE && HomeKit.orderAnswered(a) && label(a).isNotEmpty() }
        click(a, R.id.tv_home_map_save_park_myself) // booking another space is blocked: the entry flashes
        // With an active order, the park button starts nothing. Only the order entry opens
        // OrderDetailActivity, with H9-1 as park_order_id.
        assertEquals(null, nextStarted(a))
        click(a, R.id.tv_home_parking_order)
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("H9-1", intent.getStringExtra("park_order_id"))
    }

    @Test
    fun couponPopUpOnceOpensTakeCoupons() { // H10
        // coupons = true stores coupon_show as false, so the pop-up is allowed once.
        driver("13622200010", P01, coupons = true)
        val a = HomeKit.main()
        waitUntil { ShadowDialog.getLatestDialog() is HomeCouponsDialog }
        val d = ShadowDialog.getLatestDialog()
        val list = d.findViewById<RecyclerView>(R.id.rv_home_coupons)
        waitUntil { list.childCount == 3 }
        val first = list.getChildAt(0)
        // The first coupon shows 10.0 with a 50.00 threshold, and the third is of the discount
        // type.
        assertEquals("10.0", text(first.findViewById(R.id.tv_home_coupons_number)))
        assertEquals("满50.00元可用", text(first.findViewById(R.id.tv_home_coupons_rule)))
        assertEquals("立减券", text(first.findViewById(R.id.tv_home_coupons_type)))
        assertEquals("折扣券", text(list.getChildAt(2).findViewById(R.id.tv_home_coupons_type)))
        // Taking coupons closes the dialog and opens TakeCouponsActivity.
        d.findViewById<View>(R.id.tv_take_coupon).performClick()
        assertFalse(d.isShowing)
        assertEquals(TakeCouponsActivity::class.java.name, nextStarted(a))
        // A second Home tab in the same run must not open a new pop-up: the latest dialog is still
        // d.
        HomeKit.main() // the next Home tab of this run asks no more
        TestSupport.idleFor(300)
        assertEquals(d, ShadowDialog.getLatestDialog())
    }

    @Test
    fun callCustomerService() { // H11
        driver("13622200011")
        val a = HomeKit.main()
        waitUntil { label(a).isNotEmpty() && HomeKit.orderAnswered(a) }
        click(a, R.id.iv_home_map_customer)
        val d = ShadowDialog.getLatestDialog() as CustomerServiceDialog
        d.findViewById<View>(R.id.customer_confirm).performClick()
        // The dial intent is looked up on the application's shadow rather than the activity's. It
        // must carry ACTION_DIAL with the tel: number, and the dialog must close.
        val dial = shadowOf(a.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0000-5550100", dial.dataString)
        assertFalse(d.isShowing)
    }

    @Test
    fun bannersShowUntilTheMapMoves() { // H29
        driver("13622200029")
        // Without a fix, the map never moves, so the banner stays visible and shows its 3 items.
        HomeKit.refuseLocation() // no fix: the map stays put
        val a = HomeKit.main()
        TestSupport.idleFor(300)
        val banner = a.findViewById<Banner<*, *>>(R.id.home_banner)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.banner_home_map).visibility)
        assertEquals(3, banner.realCount)
    }

    @Test
    fun aSearchThatFindsNothingLeavesLabelAndMarkers() { // H2 rule
        driver("13622200012", P04)
        val a = HomeKit.main()
        waitUntil { label(a).isNotEmpty() }
        HomeKit.zoomOut(a)
        waitUntil { parkMarkers(a).size == 3 }
        // The centre moves to a point with no place within 1 km. The earlier label and the three
        // markers must then stay as they were.
        map(a).moveCamera(CameraUpdateFactory.newLatLng(LatLng(22.5065, 113.936))) // no place within 1 km
        TestSupport.idleFor(300)
        assertEquals("海岸城购物中心停车场", label(a))
        assertEquals(3, parkMarkers(a).size)
    }

    @Test
    fun theParkButtonBeforeAnyPlaceAnswer() { // H5 rule
        driver("13622200014")
        // With no place answer, the park button still opens SaveParkActivity.
        HomeKit.refuseLocation() // no fix: no place around the map's centre answers
        val a = HomeKit.main()
        waitUntil { HomeKit.orderAnswered(a) }
        click(a, R.id.tv_home_map_save_park_myself)
        assertEquals(SaveParkActivity::class.java.name, nextStarted(a))
    }

    /**
     * Collects every EventBusMapInfo posted while it is registered.
     */
    class Answers {
        val got = mutableListOf<EventBusMapInfo>()
        @Subscribe fun on(info: EventBusMapInfo) { got.add(info) }
    }

    @Test
    fun overlappingSearchesAnswerWithTheirOwnStampAndFlag() { // H2 rule
        val answers = Answers().also { EventBus.getDefault().register(it) }
        val poi = PoiSearchModelImpl(TestSupport.context)
        // Two POI searches with stamps 1 and 2, and two reverse geocodes flagged true and false,
        // all in flight together. Within each type, the answers must arrive in request order, each
        // keeping its own stamp or flag.
        poi.poiSearch(P01, stamp = 1L)
        poi.poiSearch(P04, stamp = 2L)
        val geo = GeocodeSearchModelImpl(TestSupport.context)
        geo.searchReGeocodeResult(P01, true)
        geo.searchReGeocodeResult(P04, false)
        waitUntil { answers.got.size == 4 }
        // Unregistering before the asserts keeps later posts from changing the collected list.
        EventBus.getDefault().unregister(answers)
        assertEquals(listOf(1L, 2L), answers.got.filter { it.type == MapInfoType.POI_SEARCH_DATA }.map { it.timeStamp })
        assertEquals(listOf(true, false), answers.got.filter { it.type == MapInfoType.RE_GEOCODE_RESULT }.map { it.isNeedToSet })
    }
}
