/*
 * Exercises SettingActivity, which shows its pages inside a navigation host fragment and updates
 * tv_setting_title as the page changes. settings builds the activity directly from an explicit
 * intent, with no caller activity in between. Tests tap rows by id, then check the title, the page
 * contents, the password the backend holds after a change, and the session and open screens after
 * logout.
 */
package com.jallaro.community.account

import android.content.Intent
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.toast
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.account.AccountKit.clickSpan
import com.jallaro.community.account.AccountKit.follow
import com.jallaro.community.account.AccountKit.type
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.PrivacyActivity
import com.jallaro.community.view.activity.SettingActivity
import com.jallaro.community.view.fragment.BasicFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A11 settings host, A12 account safety, A13 change login password, A14 logout, A15 about us. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @After fun closeScreens() = TestSupport.closeScreens()

    /**
     * Built from its own explicit intent, so nextStarted on it only sees what the settings screen
     * itself starts.
     */
    private fun settings() =
        Robolectric.buildActivity(SettingActivity::class.java, Intent(TestSupport.context, SettingActivity::class.java)).setup().get()

    private fun title(s: SettingActivity) = text(s, R.id.tv_setting_title)

    @Test
    fun a11_hostShowsEachPageWithItsTitle() {
        val s = settings()
        assertEquals(str(R.string.my_setting_title_text), title(s))
        click(s, R.id.rl_setting_about_us)
        assertEquals(str(R.string.my_setting_about_us), title(s))
        // The back button returns from a page to the main settings title.
        click(s, R.id.iv_setting_back)
        assertEquals(str(R.string.my_setting_title_text), title(s))
        click(s, R.id.rl_setting_suggestion)
        // The suggestion row is checked by the fragment the nav host now shows as primary, which
        // must be a BasicFragment.
        val host = s.supportFragmentManager.findFragmentById(R.id.fr_setting_content) as NavHostFragment
        assertEquals(BasicFragment::class.java, host.childFragmentManager.primaryNavigationFragment!!.javaClass)
    }

    @Test
    fun a12_accountSafetyShowsStoredPhone() {
        TestSupport.login("13700000221")
        val s = settings()
        click(s, R.id.rl_setting_account_safe)
        assertEquals(str(R.string.my_setting_account_safe_text), title(s))
        // The account-safety page shows the phone of the logged-in user.
        assertEquals("13700000221", text(s, R.id.tv_setting_account_safe_phone))
    }

    @Test
    fun a13_changeLoginPasswordWithSmsCode() {
        val phone = "13700000231"
        TestSupport.login(phone)
        val s = settings()
        click(s, R.id.rl_setting_account_safe)
        click(s, R.id.rl_setting_account_safe_login_password)
        assertEquals(str(R.string.my_setting_login_password_text), title(s))
        // The password form is pre-filled with the logged-in phone, so only the code and the new
        // password need typing.
        assertEquals(phone, text(s, R.id.et_password_form_account))
        click(s, R.id.tv_password_form_get_v_code)
        waitUntil { server.lastSmsCode(phone) != null }
        // As on the login screen, sending a code starts the countdown text formatted with 30.
        assertEquals(str(R.string.login_register_time_count_text, 30), text(s, R.id.tv_password_form_get_v_code))
        type(s, R.id.et_password_form_v_code, server.lastSmsCode(phone)!!)
        type(s, R.id.et_password_form_password, "changed1")
        type(s, R.id.et_password_form_z_password, "changed1")
        click(s, R.id.tv_password_form_commit)
        waitUntil { toast() == str(R.string.login_register_modify_password_success_text) }
        assertEquals("changed1", server.user(phone)!!.password)
        // After success, the backend holds the new password and the host is back on the
        // account-safety page.
        assertEquals(str(R.string.my_setting_account_safe_text), title(s))
    }

    @Test
    fun a14_logoutClearsSessionAndScreens() {
        TestSupport.login("13700000241")
        // A MainActivity is also open, so the test can check that logout finishes every open
        // screen and not just settings.
        val m = AccountKit.launch(MainActivity::class.java) { MainActivity.startAction(it) }
        AccountKit.homeAnswered(m)
        val s = settings()
        click(s, R.id.tv_setting_logout)
        // The effects follow directly from the tap with no wait: the token is empty, both screens
        // are finishing, and settings has started the login screen.
        assertEquals("", AccountKit.mmkv.decodeString("token"))
        assertTrue(m.isFinishing && s.isFinishing)
        assertEquals(LoginRegisterActivity::class.java.name, TestSupport.nextStarted(s))
    }

    @Test
    fun a15_aboutUsShowsVersionAndAgreementLinks() {
        val s = settings()
        click(s, R.id.rl_setting_about_us)
        // About-us shows the version text v1.0.
        assertEquals("v1.0", text(s, R.id.tv_about_us_version_text))
        // The second link, at index 1 in text order, of the privacy text opens PrivacyActivity
        // with the privacy-policy title.
        clickSpan(s.findViewById<TextView>(R.id.tv_about_us_privacy), 1)
        val p = follow(s, PrivacyActivity::class.java)
        assertEquals("隐私政策", text(p, R.id.tv_title))
    }
}
