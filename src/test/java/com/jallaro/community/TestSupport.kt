package com.jallaro.community

/*
 * Shared test helper (Robolectric). Usage:
 *
 *   @RunWith(RobolectricTestRunner::class)
 *   class MyTest {
 *       @Before fun setUp() { TestSupport.login("13800000001") }   // backend up + token in MMKV
 *       @Test fun x() {
 *           val a = Robolectric.buildActivity(MyWalletActivity::class.java, intent).setup().get()
 *           TestSupport.waitUntil { TestSupport.text(a, R.id.tv_my_wallet_balance) != "" }
 *           assertEquals(..., TestSupport.server.user("13800000001")!!.plates.size)
 *       }
 *   }
 *
 * - `server` starts the backend stand-in (stubs/server/BackendServer.kt) once per JVM on 127.0.0.1
 *   and a free port, and points the app at it (System property community.baseUrl).
 *   Its state is shared by all tests in the JVM: use a phone number of your own per test class.
 * - SMS codes: `server.lastSmsCode(phone)`; payments: `server.markPaid(orderId)`.
 * - `waitUntil { cond }` idles the main looper until cond is true (Rx io work finishes meanwhile).
 */

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.entity.requestentity.SMSRegisterReq
import com.tencent.mmkv.MMKV
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

object TestSupport {

    private val backend: BackendServer by lazy { BackendServer().also { it.start() } }

    /** The backend stand-in, started on first use; each access points community.baseUrl at it. */
    val server: BackendServer
        get() = backend.also { System.setProperty("community.baseUrl", it.baseUrl) }

    /** Starts the backend (if needed) and returns its base URL. */
    fun startBackend(): String = server.baseUrl

    /**
     * Registers [phone] through the backend (SMS code + password) if it is not yet registered, logs in
     * with the password and stores "token", "user_name" and "user_password" in MMKV as the app does.
     * Returns the token.
     */
    fun login(phone: String, password: String = "123456"): String {
        startBackend()
        // No token, so one left in MMKV by an earlier test isn't sent.
        val api = HttpUtils.getRetrofit(needToken = false)
        if (server.user(phone) == null) {
            api.getLoginRegisterVCode(phone, "2").blockingFirst()
            api.messageRegister(SMSRegisterReq(phone, server.lastSmsCode(phone)!!, password)).blockingFirst()
        }
        val token = api.accountPasswordLogin(phone, password).blockingFirst().token
        // Fails with IllegalStateException when the backend returns no token.
        check(token.isNotEmpty()) { "login of $phone failed" }
        // The same MMKV keys the app reads: "token" for requests and isLogin, "user_name" to
        // prefill the phone, "user_password" cleared by logout.
        MMKV.defaultMMKV()?.encode("token", token)
        MMKV.defaultMMKV()?.encode("user_name", phone)
        MMKV.defaultMMKV()?.encode("user_password", password)
        return token
    }

    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Keeps [screen] to be closed by [closeScreens] when the test ends, as a phone closes it: the home
     * maps of ended tests would otherwise live on and answer this test's camera moves on the EventBus.
     */
    fun <C : ActivityController<*>> kept(screen: C): C = screen.also { screens.add(it) }

    /** Closes (destroys) the screens [kept] by this test; for an @After. */
    fun closeScreens() {
        // close() destroys each screen, ending its EventBus subscriptions.
        screens.forEach { it.close() }
        screens.clear()
    }

    /** Idles the main looper in a short loop until [cond] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        // Wall-clock time: the sleep lets Rx io threads finish while the main looper idles.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // The condition is checked before the deadline, so one that holds at the last pass
            // still succeeds.
            if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Idles the main looper for [ms] (for checking that something did NOT happen). */
    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /**
     * Runs [block] and returns what the app's Rx callbacks threw meanwhile: RxAndroid hands such a
     * throw to RxJavaPlugins, which on a phone ends the app and here only prints it.
     */
    fun crashes(block: () -> Unit): List<Throwable> {
        val thrown = mutableListOf<Throwable>()
        // Replaces the global handler; reset in finally so later tests get the default again.
        RxJavaPlugins.setErrorHandler { thrown.add(it) }
        try { block() } finally { RxJavaPlugins.setErrorHandler(null) }
        return thrown
    }

    val context: android.content.Context get() = RuntimeEnvironment.getApplication()

    fun str(id: Int, vararg args: Any): String = context.getString(id, *args)

    fun text(activity: Activity, id: Int): String = text(activity.findViewById<View>(id))

    /**
     * Throws ClassCastException when the view is null or not a TextView.
     */
    fun text(view: View?): String = (view as TextView).text.toString()

    /** Text of the latest toast, or null. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The activity started next by [activity] (Robolectric records it), or null. */
    fun nextStarted(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    /** Clicks a view by id (performClick) and idles the looper. */
    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first view under [root] of type [cls]. */
    fun <T : View> find(root: View, cls: Class<T>): T? = when {
        // Depth-first: root first, then children in order.
        cls.isInstance(root) -> cls.cast(root)
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    /** The first view under [root] showing exactly [text]. */
    fun withText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { withText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
