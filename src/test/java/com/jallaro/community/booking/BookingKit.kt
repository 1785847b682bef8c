package com.jallaro.community.booking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.entity.requestentity.AddVehiclePlateReq
import com.jallaro.community.entity.requestentity.CreateOrderRequest
import com.jallaro.community.httputils.HttpUtils
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.Space
import java.util.Calendar

/** Small helpers of the booking and paying tests (on top of TestSupport). */
object BookingKit {
    const val PLATE = "桂A12345"
    const val MIN = BackendServer.MIN

    /** Logs [phone] in (registering it) and gives it a default car. Bookings need an hour before midnight. */
    fun driver(phone: String) {
        // reserved() books up to 45 minutes ahead. From 23:00 on, the test is skipped, not failed.
        assumeTrue(Calendar.getInstance()[Calendar.HOUR_OF_DAY] < 23)
        TestSupport.login(phone)
        // A car is added only when there is none, so calling this twice still leaves a single
        // plate.
        if (server.user(phone)!!.plates.isEmpty()) HttpUtils.getRetrofit().addCarPlate(AddVehiclePlateReq(PLATE, 1)).blockingFirst()
    }

    /** A new space (of the seed owner) at car park P01: open all day, 5 per hour. */
    fun freeSpace(): Space = synchronized(server) {
        // The count and the add share one lock so that two callers never get the same number. With
        // 4 spaces, the new one is "BK5", "BK-005", "LKB00005".
        val n = server.spaces.size + 1
        Space("BK$n", server.carParks.first { it.id == "P01" }, server.user("13900000000")!!.id, "BK-%03d".format(n), "LKB%05d".format(n))
            .also { server.spaces.add(it) }
    }

    /** A reservation (state 1) at a free car park, its deposit paid, from now+15 to now+45 minutes. */
    fun reserved(): String {
        val now = System.currentTimeMillis()
        // The window runs from 15 to 45 minutes after now, so the reservation has not started yet.
        val req = CreateOrderRequest(freeSpace().park.id, PLATE, now + 15 * MIN, now + 45 * MIN)
        // Throws when the answer has no data, and no order exists afterwards.
        val orderId = HttpUtils.getRetrofit().aliPayFreeze(req).blockingFirst().data!!.orderId
        // The deposit is marked paid on the server, and the app's payment flow is skipped.
        server.markPaid(orderId)
        return orderId
    }

    /** A reservation whose car came in [minutes] ago (state 2, lock lowered). */
    fun parked(minutes: Int): String = reserved().also {
        HttpUtils.getRetrofit().downParkLock(it, server.order(it)!!.space.lockerIds).blockingFirst()
        // Moving addDate back by minutes × MIN makes the car look as if it came in that long ago.
        // With 90, that is 90 × MIN earlier.
        server.order(it)!!.addDate -= minutes * MIN
    }

    /** A parked order billed by the backend (state 3). */
    fun billed(minutes: Int): String = parked(minutes).also { HttpUtils.getRetrofit().createPayOrder(it).blockingFirst() }

    /** Runs the app's own startAction from a plain activity and builds the activity from the intent it sent. */
    fun <T : Activity> launch(cls: Class<T>, startAction: (Context) -> Unit): T {
        startAction(Robolectric.buildActivity(Activity::class.java).setup().get())
        return started(cls)
    }

    /** Builds the activity started last (by any context), checking that it is of class [cls]. */
    fun <T : Activity> started(cls: Class<T>): T {
        // The application shadow catches starts from any context, not only from one activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Waits for [cls] to be started by the app (passing over other intents), then builds it. */
    fun <T : Activity> awaitStarted(cls: Class<T>, timeoutMs: Long = 5000): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        TestSupport.waitUntil(timeoutMs) {
            // Intents for other classes are taken off the queue and dropped. A break on an empty
            // queue leaves intent null, so the wait polls again.
            while (intent == null) intent = (app.nextStartedActivity ?: break).takeIf { it.component?.className == cls.name }
            intent != null
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun startOfToday(): Long = BackendServer.startOfToday()

    /**
     * %<t reuses the same argument, so 9:05 in the default time zone gives "09:05".
     */
    fun hhmm(ms: Long): String = String.format("%tH:%<tM", ms)
}
