package com.jallaro.community.publish

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.TestSupport
import com.jallaro.community.entity.requestentity.ApplyPublishReq
import com.jallaro.community.httputils.HttpUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Small helpers of the publishing tests (on top of TestSupport). */
object PublishKit {
    /** Logs [phone] in and files one application per street through the backend; returns their ids. */
    fun user(phone: String, vararg streets: String): List<Int> {
        TestSupport.login(phone)
        streets.forEach {
            // Each application uses its street as the area, "<street> 1栋" as the community name
            // and the fixed coordinates. blockingFirst waits until the backend has stored it.
            HttpUtils.getRetrofit().publishMyPark(ApplyPublishReq("张三", phone, it, "$it 1栋", """{"latitude":22.5487,"longitude":113.9434}""")).blockingFirst()
        }
        // This returns every application of [phone], including ones filed by earlier calls, in the
        // server's order.
        return TestSupport.server.applications.filter { it.phone == phone }.map { it.id }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(TestSupport.context, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    /** The activity [from] started last, checked to be of class [cls]. */
    fun next(from: Activity, cls: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it?.component?.className) }

    /** Runs [startAction] from a plain host activity and builds the [cls] it started. */
    fun <T : Activity> started(cls: Class<T>, startAction: (Activity) -> Unit): ActivityController<T> {
        // Creating the host is enough for its startActivity to be recorded.
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        startAction(host)
        return launch(cls, next(host, cls))
    }

    /** Row [i] of [rv] (laid out), with its text of view [id]. */
    fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /** Visible texts under [v]. */
    fun texts(v: View): List<String> = when {
        // Hidden and gone subtrees add nothing. A TextView's own text is taken without looking
        // further inside it.
        v.visibility != View.VISIBLE -> emptyList()
        v is android.widget.TextView -> listOf(v.text.toString())
        v is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun rowText(rv: RecyclerView, i: Int, id: Int) = TestSupport.text(row(rv, i).findViewById<View>(id))

    /** Pulls [v] down 300 px from near its top, as a finger would. */
    fun pullDown(v: View) {
        val down = SystemClock.uptimeMillis()
        // All events share one down time and are recycled once dispatched.
        fun touch(action: Int, dy: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v.width / 2f, 10f + dy, 0)
            .also { v.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        // Ten moves of 30 px each bring the finger from y = 10 to y = 310, the same as the UP
        // event.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step * 30f)
        touch(MotionEvent.ACTION_UP, 300f)
    }
}
