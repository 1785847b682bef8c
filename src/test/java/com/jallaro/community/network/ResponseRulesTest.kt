/*
 * Checks the shared response handling through two real presenters against the test backend. It
 * covers a success that reaches the view, a refusal whose server message is passed on, an
 * unreachable host that maps to the network_failed string, and a 401 that clears the stored token
 * and opens the login screen. The MyFragmentView stub records every toast and the delivered menu,
 * so tests can wait on those fields. One test changes the base URL through a system property, so
 * the @After hook calls TestSupport.startBackend after every test.
 */
package com.jallaro.community.network

import android.content.Context
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.entity.responseentity.MyMenuInfo
import com.jallaro.community.interfaces.view.fragment.AccountLoginFragmentView
import com.jallaro.community.interfaces.view.fragment.MyFragmentView
import com.jallaro.community.present.fragment.AccountLoginFragmentPresentImpl
import com.jallaro.community.present.fragment.MyFragmentPresentImpl
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The response rules every backend job rests on (ResponseTransformer, CustomException, UserObServer). */
@RunWith(RobolectricTestRunner::class)
class ResponseRulesTest {
    /**
     * Messages passed to showToast, in order; an empty list means the presenter reported no error.
     */
    private val toasts = mutableListOf<String?>()
    /**
     * Stays null until refreshMyMenuInfo is called, which lets tests wait for the answer and check
     * that a failed request never delivered one.
     */
    private var menu: MyMenuInfo? = null
    private val myView = object : MyFragmentView {
        override fun showProgressDialog(context: Context) {}
        override fun dismissDialog() {}
        override fun showToast(context: Context, msg: String?) { toasts.add(msg) }
        override fun refreshMyMenuInfo(myMenuInfo: MyMenuInfo?) { menu = myMenuInfo }
    }

    @After
    fun restoreBaseUrl() { TestSupport.startBackend() }

    @Test
    fun passedCodeReachesTheScreen() {
        TestSupport.login("13800000301")
        MyFragmentPresentImpl(TestSupport.context, myView).searchMyMenuInfo()
        TestSupport.waitUntil { menu != null }
        // The menu's phone has to echo the number that was logged in, which shows the success
        // answer was passed through unchanged.
        assertEquals("13800000301", menu!!.phone)
        assertEquals(emptyList<String?>(), toasts)
    }

    @Test
    fun otherCodeShowsTheServersMsg() {
        TestSupport.login("13800000302")
        var result: Pair<Boolean, String>? = null
        val view = object : AccountLoginFragmentView {
            override fun loginResult(isSuccess: Boolean, msg: String) { result = isSuccess to msg }
        }
        AccountLoginFragmentPresentImpl(TestSupport.context, view).login("13800000302", "wrong-password")
        TestSupport.waitUntil { result != null }
        // The presenter reports isSuccess false, with the message taken from the server's answer.
        assertEquals(false to "账号或密码错误", result)
    }

    @Test
    fun unreachableServerShowsNetworkFailed() {
        TestSupport.login("13800000303")
        // Points requests at port 1 on the loopback address, where nothing listens. The call
        // therefore fails at the connection rather than with a response code.
        System.setProperty("community.baseUrl", "http://127.0.0.1:1")
        MyFragmentPresentImpl(TestSupport.context, myView).searchMyMenuInfo()
        TestSupport.waitUntil { toasts.isNotEmpty() }
        // Exactly one toast, and it holds the app's own network_failed text.
        assertEquals(listOf(TestSupport.str(R.string.network_failed)), toasts)
    }

    @Test
    fun answer401LogsOutToTheLoginScreen() {
        TestSupport.login("13800000304")
        // Overwrites the stored token so the backend rejects the next request with 401.
        MMKV.defaultMMKV()?.encode("token", "expired-token")
        MyFragmentPresentImpl(TestSupport.context, myView).searchMyMenuInfo()
        // The cleared token is the sign that the 401 handling has run.
        TestSupport.waitUntil { MMKV.defaultMMKV()?.decodeString("token").isNullOrEmpty() }
        // The login screen is started from the application context, so the intent sits on the
        // application shadow's queue, not on an activity's.
        val started = shadowOf(TestSupport.context as android.app.Application).nextStartedActivity
        assertEquals(LoginRegisterActivity::class.java.name, started.component!!.className)
        // After a 401 the menu is never delivered to the view.
        assertEquals(null, menu)
    }
}
