/*
 * Tests the parking-space application form and the map screen that picks its place. Before either
 * screen opens, atKexing logs in and plants a fresh GPS fix with the location permission granted,
 * so the form is prefilled from the lookup of that fix. The tests check the submitted record on
 * the server, the result handed back from the map picker, the form's field checks, a map screen
 * with no location fix, and a refusal that arrives after leaving. Two tests file an application
 * through Retrofit first, so that the form's submit is refused.
 */
package com.jallaro.community.publish

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import com.amap.api.maps2d.MapView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.entity.requestentity.ApplyPublishReq
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.publish.PublishKit.launch
import com.jallaro.community.publish.PublishKit.row
import com.jallaro.community.publish.PublishKit.rowText
import com.jallaro.community.view.activity.ApplyPublishActivity
import com.jallaro.community.view.activity.ApplyPublishAddressCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** P6 the apply form (prefilled from my location, checks, submit) and P7 picking the place on the map. */
@RunWith(RobolectricTestRunner::class)
class ApplyPublishTest {
    /**
     * The area text the lookup gives for the planted fix; it is also used as the street of the
     * applications filed directly in tests.
     */
    private val area = "深圳市南山区粤海街道"

    /**
     * Runs after every test to close the screens that TestSupport.kept registered.
     */
    @After fun closeScreens() = TestSupport.closeScreens()

    /** Logs [phone] in and puts the device at 科兴科学园停车场 (a place of the place file). */
    private fun atKexing(phone: String) {
        TestSupport.login(phone)
        val app = TestSupport.context as Application
        // Without the granted permission no fix is read; p7_mapWithoutLocationFix relies on
        // leaving it out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix time is now, so the planted fix is as fresh as possible when it is read.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5487; longitude = 113.9434; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /** The form as startAction opens it, once the location lookup has filled it (the address and POI answers come in one looper turn). */
    private fun form(name: String, phone: String): ApplyPublishActivity {
        // The form is opened through startAction from a host activity, so its intent carries
        // whatever extras startAction sets for the name and phone.
        val a = PublishKit.started(ApplyPublishActivity::class.java) { ApplyPublishActivity.startAction(it, name, phone) }.get()
        waitUntil { text(a, R.id.et_apply_publish_park_area) != "" }
        return a
    }

    /**
     * The submit view; its enabled state reflects the form's required-field check.
     */
    private fun submit(a: ApplyPublishActivity) = a.findViewById<View>(R.id.tv_apply_publish_submit)

    @Test
    fun p6_applyFromMyLocation() {
        val phone = "13900000706"
        atKexing(phone)
        val a = form("王五", phone)
        assertEquals(area, text(a, R.id.et_apply_publish_park_area))
        assertEquals("科苑路15号科兴科学园停车场", text(a, R.id.et_apply_publish_park_detail_address))
        assertTrue(submit(a).isEnabled)
        TestSupport.click(a, R.id.tv_apply_publish_submit)
        waitUntil { a.isFinishing }
        assertEquals(str(R.string.network_set_success), TestSupport.toast())
        // single fails unless exactly one application with this phone exists on the server.
        val app = server.applications.single { it.phone == phone }
        assertEquals(listOf("王五", area, "科苑路15号科兴科学园停车场", 1),
            listOf(app.contactsName, app.street, app.communityName, app.releaseState))
        // mapData is stored as a JSON string. Parsing it checks that the planted latitude and the
        // first POI, P03, were sent with the application.
        val map = JsonParser().parse(app.mapData).asJsonObject
        assertEquals(22.5487, map["latitude"].asDouble, 1e-6)
        assertEquals("P03", map["poiList"].asJsonArray[0].asJsonObject["poiId"].asString)
    }

    @Test
    fun p7_pickLocationOnMap() {
        atKexing("13900000707")
        val form = form("王五", "13900000707")
        TestSupport.click(form, R.id.rl_apply_publish_location)
        // The map screen is started for a result, so its answer must be handed back to the form by
        // hand further down.
        val req = shadowOf(form).nextStartedActivityForResult
        assertEquals(ApplyPublishAddressCheckActivity::class.java.name, req.intent.component!!.className)
        val map = launch(ApplyPublishAddressCheckActivity::class.java, req.intent).get()
        val rv = map.findViewById<RecyclerView>(R.id.rv_publish_poi_rv)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("科兴科学园停车场", rowText(rv, 0, R.id.tv_item_location_name))
        map.findViewById<EditText>(R.id.et_home_search).setText("海")        // one character: no search yet
        // Waits 200 ms so that any search the one-character text could have triggered has had time
        // to run.
        TestSupport.idleFor(200)
        assertEquals("科兴科学园停车场", rowText(rv, 0, R.id.tv_item_location_name))
        map.findViewById<EditText>(R.id.et_home_search).setText("海岸城")
        // A two-or-more-character query replaces the nearby rows with the search results.
        waitUntil { rowText(rv, 0, R.id.tv_item_location_name) == "海岸城购物中心停车场" }
        // Tapping a result row finishes the map screen straight away, with its result set.
        row(rv, 0).performClick()
        assertTrue(map.isFinishing)
        // Robolectric does not deliver activity results by itself, so the map's result code and
        // intent are passed to the form's shadow.
        shadowOf(form).receiveResult(req.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        waitUntil { text(form, R.id.et_apply_publish_park_detail_address) == "文心五路33号海岸城购物中心停车场" }
        // Picking a place changes only the detail address; the area keeps the text the lookup
        // gave.
        assertEquals(area, text(form, R.id.et_apply_publish_park_area))
    }

    @Test
    fun applyFormChecks() {
        val phone = "13900000716"
        atKexing(phone)
        // an application of the same place is still under review
        HttpUtils.getRetrofit().publishMyPark(ApplyPublishReq("赵六", phone, area, "科苑路15号科兴科学园停车场", "")).blockingFirst()
        // Empty name and phone leave two of the required fields blank.
        val a = form("", "")
        assertFalse(submit(a).isEnabled)                       // four fields are needed
        a.findViewById<EditText>(R.id.et_apply_publish_connect_name).setText("赵六")
        // A 7-digit phone fills the field, which is enough to enable submit but not enough to pass
        // the format check.
        a.findViewById<EditText>(R.id.et_apply_publish_connect_phone).setText("1390000")
        assertTrue(submit(a).isEnabled)
        TestSupport.click(a, R.id.tv_apply_publish_submit)    // the phone format is checked before sending
        assertEquals(str(R.string.error_phone_number), TestSupport.toast())
        a.findViewById<EditText>(R.id.et_apply_publish_connect_phone).setText(phone)
        waitUntil { submit(a).hasOnClickListeners() }          // the click binding is renewed off the io thread
        TestSupport.click(a, R.id.tv_apply_publish_submit)    // the button works again; the backend refuses
        waitUntil { TestSupport.toast() == "该位置的申请正在审核中" }
        assertFalse(a.isFinishing)
        // The refused submission adds no record, so the application filed directly above is still
        // the only one.
        assertEquals(1, server.applications.count { it.phone == phone })
        a.findViewById<EditText>(R.id.et_apply_publish_park_detail_address).setText("")
        // Clearing a required field disables submit again.
        assertFalse(submit(a).isEnabled)
    }

    @Test
    fun p7_mapWithoutLocationFix() {
        TestSupport.login("13900000717")                       // no location permission: every fix fails
        // The map screen is opened directly with a default intent; kept registers it so
        // closeScreens can close it after the test.
        val map = TestSupport.kept(launch(ApplyPublishAddressCheckActivity::class.java)).get()
        // Reads the camera target of the map right after setup, while no fix exists.
        val centre = map.findViewById<MapView>(R.id.mv_publish_location_map).map.cameraPosition.target
        assertFalse(centre.latitude == 0.0 && centre.longitude == 0.0)   // a failed fix is no place to go to
        TestSupport.click(map, R.id.iv_publish_location_locate)         // no fix yet: the button does nothing
        // Typing a query and then clearing it runs the search path and its reset without a fix.
        map.findViewById<EditText>(R.id.et_home_search).setText("海岸城")
        map.findViewById<EditText>(R.id.et_home_search).setText("")      // back to the places around the map's centre
        // Lets the text-change work run so that any exception it throws surfaces inside the test.
        TestSupport.idleFor(100)
    }

    @Test
    fun refusedAfterLeaving() {
        val phone = "13900000721"
        atKexing(phone)
        // A pending application for the same place makes the form's submit be refused.
        HttpUtils.getRetrofit().publishMyPark(ApplyPublishReq("赵六", phone, area, "科苑路15号科兴科学园停车场", "")).blockingFirst()
        // Kept so that closeScreens can close it if the test fails before c.close().
        val c = TestSupport.kept(PublishKit.started(ApplyPublishActivity::class.java) { ApplyPublishActivity.startAction(it, "王五", phone) })
        waitUntil { text(c.get(), R.id.et_apply_publish_park_area) != "" }
        assertEquals(emptyList<Throwable>(), TestSupport.crashes {
            synchronized(server) {                              // the backend refuses once the user has left
                TestSupport.click(c.get(), R.id.tv_apply_publish_submit)
                c.close()
            }
            // Waits a second for the refusal to come back after the screen was closed.
            TestSupport.idleFor(1000)
        })
    }
}
