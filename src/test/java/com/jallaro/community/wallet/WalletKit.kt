package com.jallaro.community.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.TestSupport
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Small helpers of the coupons/wallet/cars/business tests (on top of TestSupport). */
object WalletKit {
    /**
     * Builds [cls] from [intent] (by default the plain intent the system would send). As on a phone, the
     * window is laid out before the looper handles any answer to a request sent in onResume.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(TestSupport.context, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible().resume()

    /** The activity [from] started last, checked to be of class [cls], built from its intent. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
        // nextStartedActivity takes the intent off the queue, so a second call sees the activity
        // started after it; with nothing started the intent is null and the class check fails.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return launch(cls, intent)
    }

    /** Runs the app's own startAction from a plain host activity and builds the screen it started. */
    fun <T : Activity> via(cls: Class<T>, startAction: (Context) -> Unit): ActivityController<T> =
        Robolectric.buildActivity(Activity::class.java).setup().get().let { startAction(it); follow(it, cls) }

    /** Rows a RecyclerView shows, as their visible texts. */
    fun rows(rv: RecyclerView): List<List<String>> = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }

    /**
     * Depth first, in child order. An invisible or gone view gives nothing, and neither do its
     * children. A view that is not a TextView and has no children also gives nothing.
     */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view of a ViewPager2 page of [a] (FragmentStateAdapter tags pages "f<position>"). */
    fun page(a: FragmentActivity, position: Int): View =
        a.supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
}

/** TestSupport.waitUntil with room for a busy machine. */
fun waitUntil(cond: () -> Boolean) = TestSupport.waitUntil(15000, cond)
