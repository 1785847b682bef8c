package com.jallaro.community.account

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.widget.HomeCouponsDialog
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Small helpers of the account tests (on top of TestSupport). */
object AccountKit {
    /**
     * Read on every access rather than cached, so each use goes to the current default store.
     */
    val mmkv: MMKV get() = MMKV.defaultMMKV()!!

    /** Runs the app's own startAction (from a plain caller activity) and builds the activity it started. */
    fun <T : Activity> launch(cls: Class<T>, startAction: (Context) -> Unit): T {
        // The plain caller activity lets the intent come from the app's own startAction, so the
        // test checks the intent the app actually builds.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        startAction(caller)
        return follow(caller, cls)
    }

    /** Builds the activity [from] started last, checking that it is of class [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so a second call gives the next start
        // or null.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return TestSupport.kept(Robolectric.buildActivity(cls, intent).setup()).get()
    }

    /** Waits until MainActivity [m]'s Home tab has handled its answers: no active order (entry hidden), the coupon pop-up. */
    fun homeAnswered(m: Activity) = TestSupport.waitUntil {
        // Waiting for the coupon dialog alone could leave the order answer still pending when the
        // test goes on.
        m.findViewById<View>(R.id.tv_home_parking_order).visibility != View.VISIBLE && ShadowDialog.getLatestDialog() is HomeCouponsDialog
    }

    /** A registered user with a password but no session (as after a logout). */
    fun loggedOut(phone: String) {
        TestSupport.login(phone)
        // An empty token counts as no session here. The logout tests also expect "" rather than a
        // removed key.
        mmkv.encode("token", "")
    }

    fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    fun enabled(a: Activity, id: Int) = a.findViewById<TextView>(id).isEnabled

    /** Taps the [n]-th link (ClickableSpan, in text order) of a TextView. */
    fun clickSpan(tv: TextView, n: Int) {
        val text = tv.text as Spanned
        // getSpans does not promise text order, so the spans are sorted by start. An n past the
        // last link throws, and text that is not Spanned fails the cast.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }[n].onClick(tv)
    }
}
