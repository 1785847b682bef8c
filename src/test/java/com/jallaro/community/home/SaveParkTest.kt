/*
 * Drives the car-park detail screen under Robolectric against the TestSupport backend, with a
 * different phone logged in for each test. Each test opens SaveParkActivity through its own
 * startAction and then waits on the looper, because the backend's answer fills or closes the
 * screen later. The cases are a bookable park, a park whose spaces were all set to openState 1 on
 * the server first, an id the backend refuses with a message, and a refusal that arrives only
 * after the activity has been destroyed.
 */
package com.jallaro.community.home

import android.view.View
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.toast
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.view.activity.SaveParkActivity
import com.jallaro.community.view.activity.SaveParkOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SaveParkTest {

    /**
     * Goes through startAction from a plain host activity, so the test gets exactly the intent the
     * app builds. The intent is taken from the host shadow's queue of started activities. setup()
     * then runs the activity through create, start and resume before returning it.
     */
    private fun detail(poiId: String): SaveParkActivity {
        val host = Robolectric.setupActivity(android.app.Activity::class.java)
        SaveParkActivity.startAction(host, poiId)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(SaveParkActivity::class.java, intent).setup().get()
    }

    @Test
    fun parkDetail() { // H5
        TestSupport.login("13622200105")
        val a = detail("P02") // plan 2 of the seed: 10 元 a visit, 2 spaces, 00:00~23:59
        // The info fields are filled only when the asynchronous answer arrives, so the test polls
        // the name instead of asserting right after setup.
        waitUntil { text(a, R.id.tv_save_park_park_info_name) == "腾讯滨海大厦停车场" }
        assertEquals("海天二路33号", text(a, R.id.tv_save_park_park_info_address))
        assertEquals("2", text(a, R.id.tv_save_park_park_info_num))
        assertEquals("¥10.00", text(a, R.id.tv_save_park_park_price))
        assertEquals("按次计费", text(a, R.id.tv_save_park_park_pay_rule))
        assertEquals("单次停车收费10.00元，不限时长", text(a, R.id.tv_save_park_park_detail_rule_detail))
        assertEquals("开放时间：00:00~23:59", text(a, R.id.tv_save_park_park_open_time_detail))
        // The full banner stays GONE while the park has free spaces; aFullCarParkCannotBeBooked
        // checks the opposite case.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_save_park_full).visibility)
        TestSupport.click(a, R.id.tv_save_park_save)
        // The booking button starts the order screen from the detail activity, so the intent is on
        // that activity's shadow queue. Its extras carry the same id that was passed to detail().
        val order = shadowOf(a).nextStartedActivity
        assertEquals(SaveParkOrderActivity::class.java.name, order.component!!.className)
        assertEquals("P02", order.getStringExtra("estateId"))
        assertEquals(2, order.getIntExtra("expense_Type", 0))
    }

    @Test
    fun aFullCarParkCannotBeBooked() { // H5 rule
        TestSupport.login("13622200106")
        // Every space of P03 gets openState 1 before the screen requests the park. The edit is
        // made inside synchronized(server), as elsewhere in these tests.
        synchronized(server) { server.spaces.filter { it.park.id == "P03" }.forEach { it.openState = 1 } }
        val a = detail("P03")
        val full = a.findViewById<View>(R.id.rl_save_park_full)
        waitUntil { full.visibility == View.VISIBLE }
        // A full park leaves the booking button unclickable and the info fields unfilled, so the
        // name keeps its empty text.
        assertFalse(a.findViewById<View>(R.id.tv_save_park_save).isClickable)
        assertEquals("", text(a, R.id.tv_save_park_park_info_name))
    }

    @Test
    fun unknownEstateShowsTheServersMessageAndCloses() { // H5 error
        TestSupport.login("13622200107")
        val a = detail("M01") // a shopping centre, no car park of the backend
        // On this error the screen closes itself, so the test waits for isFinishing and then reads
        // the toast with the server's message.
        waitUntil { a.isFinishing }
        assertEquals("该停车场暂未开放共享车位", toast())
    }

    @Test
    fun leftBeforeTheErrorAnswersQuietly() { // H5 error after the screen is gone
        TestSupport.login("13622200108")
        val host = Robolectric.setupActivity(android.app.Activity::class.java)
        SaveParkActivity.startAction(host, "M01")
        // crashes collects the throwables raised while its block runs, so an empty list means the
        // late error was handled without throwing.
        assertEquals(listOf<Throwable>(), TestSupport.crashes {
            synchronized(server) { // the backend answers only once the screen is left
                // The whole lifecycle, through destroy, runs in one chain while the server's
                // monitor is held.
                Robolectric.buildActivity(SaveParkActivity::class.java, shadowOf(host).nextStartedActivity).setup().pause().stop().destroy()
            }
            // A log line under the UserObServer tag that starts with onError shows that the error
            // reached the observer after the screen was gone.
            waitUntil { ShadowLog.getLogsForTag("UserObServer").any { it.msg.startsWith("onError") } }
        })
    }
}
