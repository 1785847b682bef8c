package com.jallaro.community.records

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer.Companion.MIN
import stubs.server.CarPark
import stubs.server.Order
import stubs.server.Space

/** Small helpers of the records / refund / pass / my-parks tests (on top of TestSupport). */
object RecordsKit {
    /** A car park of these tests only (not in the backend's list, so other tests' counts stay as they are). */
    private var seq = 0

    /**
     * 23 * 60 + 59 = 1439, the last minute of a day counted from midnight.
     */
    val park = CarPark("REC_PARK", "记录测试小区", "青秀路1号", "南宁市", "青秀区", 22.8, 108.3, 5f, 1, 0, 23 * 60 + 59)

    /** Logs [phone] in; returns its backend user id. */
    fun user(phone: String): Int = TestSupport.login(phone).let { server.user(phone)!!.id }

    /** A space of [ownerId] at [park], open 00:00-23:59 every day. */
    fun space(ownerId: Int, n: Int): Space = synchronized(server) {
        // Owner 7 with n = 3 gives id "REC7-3", number "R-003" and lock "LKR007003". It is added
        // under the same lock that order() takes.
        Space("REC$ownerId-$n", park, ownerId, "R-%03d".format(n), "LKR%03d%03d".format(ownerId, n)).also { server.spaces.add(it) }
    }

    /** An order of [userId] in [state] (at [space] or one of its own), from an hour ago to now, costing [total]. */
    fun order(userId: Int, state: Int, total: Float = 0f, paid: Boolean = false, space: Space? = null): Order = synchronized(server) {
        // Adding seq keeps the times of orders made within one millisecond apart: the first gets
        // now, the second now + 1.
        val now = System.currentTimeMillis() + seq
        // ++seq runs before "RECO$seq" is built, so order R3 gets the fallback space RECO3. That
        // space has owner 0 and is never added to server.spaces.
        Order("R${++seq}", userId, space ?: Space("RECO$seq", park, 0, "R-000", "LKR000"), "桂A12345", now - 60 * MIN, now, state, now).also {
            it.total = total
            it.settlementDate = now
            if (paid) { it.payDate = now; it.payChannel = "支付宝" }
            server.orders.add(it)
        }
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, all from [intent].
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(TestSupport.context, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** Runs the app's own startAction (from a plain activity) and builds the activity from the intent it sent. */
    fun <T : Activity> launch(cls: Class<T>, startAction: (Context) -> Unit): ActivityController<T> {
        // A plain activity hosts the call, so the extras come from the app's own startAction. They
        // are not rebuilt here.
        startAction(Robolectric.buildActivity(Activity::class.java).setup().get())
        return launch(cls, next(cls))
    }

    /** The intent of the activity started last, checked to be of class [cls]. */
    fun next(cls: Class<*>): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        .also { assertEquals(cls.name, it?.component?.className) }

    /** Row [i] of [rv], scrolled into view. */
    fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        // scrollToPosition binds the row only on a later layout pass.
        TestSupport.waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun rowText(rv: RecyclerView, i: Int, id: Int): String = TestSupport.text(row(rv, i).findViewById<View>(id))

    /** Drags row [i] of [rv] 300 px to the left, as a finger would. */
    fun swipeLeft(rv: RecyclerView, i: Int) {
        val row = row(rv, i)
        // 10 px inside the right edge, at the row's vertical middle. With a width of 1080 the
        // finger starts at x = 1070 and ends at 770.
        val (x, y) = rv.width - 10f to row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        // Every event shares the down time, as one gesture does, and is recycled once dispatched.
        fun touch(action: Int, dx: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - dx, y, 0)
            .also { rv.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        // Ten 30 px moves reach the full 300 px, and the up is sent at the same spot, so there is
        // no final jump.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step * 30f)
        touch(MotionEvent.ACTION_UP, 300f)
        TestSupport.idleFor(50)
    }

    /** Clicks view [id] inside row [i] of [rv]. */
    fun clickIn(rv: RecyclerView, i: Int, id: Int) {
        row(rv, i).findViewById<View>(id).performClick()
        TestSupport.idleFor(50)
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** In the time picker on screen: turns the wheel to [value] and submits. */
    fun pick(value: String) {
        val root = dialog().window!!.decorView
        val wheel = TestSupport.find(root, NumberPicker::class.java)!!
        // The wheel is set by the index of [value] among its displayed values, not by its text.
        wheel.value = wheel.displayedValues.indexOf(value)
        TestSupport.withText(root, "确定")!!.performClick()
        TestSupport.idleFor(50)
    }
}
