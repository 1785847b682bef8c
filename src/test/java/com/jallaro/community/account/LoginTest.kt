/*
 * Drives the login screen through four flows against the test backend `server`: SMS-code login,
 * password login, registration and password reset, plus the validation and server-error rules.
 * Each test opens LoginRegisterActivity through its own startAction with AccountKit.launch, types
 * into fields by id and taps views. It then checks the screen (toasts, enabled buttons, countdown
 * text, which form is shown) and also what the backend and MMKV hold afterwards. Codes are never
 * guessed: codeSentTo reads the last code the backend recorded for the phone. Tests that need an
 * existing account call loggedOut first, the others only startBackend, and closeScreens runs after
 * each test.
 */
package com.jallaro.community.account

import android.os.Looper
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.toast
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.account.AccountKit.enabled
import com.jallaro.community.account.AccountKit.loggedOut
import com.jallaro.community.account.AccountKit.mmkv
import com.jallaro.community.account.AccountKit.type
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A3 SMS-code login, A4 password login, A5 register, A6 forgot password, and their rules. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @After fun closeScreens() = TestSupport.closeScreens()

    private fun loginScreen() = AccountKit.launch(LoginRegisterActivity::class.java) { LoginRegisterActivity.startAction(it) }

    /**
     * Waits until the backend has recorded an SMS code for this phone, then returns it; the !!
     * relies on that wait having already seen a non-null code.
     */
    private fun codeSentTo(phone: String): String {
        waitUntil { server.lastSmsCode(phone) != null }
        return server.lastSmsCode(phone)!!
    }

    /**
     * A login counts as successful only when three things hold: the login screen finishes, the
     * next activity it started is MainActivity, and the token stored under "token" in MMKV belongs
     * to a backend session for this phone. The finish is waited for rather than asserted at once.
     */
    private fun assertLoggedInAs(a: LoginRegisterActivity, phone: String) {
        waitUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted(a))
        assertEquals(phone, server.tokens[mmkv.decodeString("token")]?.phone)
    }

    @Test
    fun a3_smsCodeLogin() {
        val phone = "13700000031"
        loggedOut(phone)
        val a = loginScreen()
        // The get-code button starts disabled while the phone field is still empty.
        assertFalse(enabled(a, R.id.tv_login_register_get_v_code))
        type(a, R.id.et_login_register_account, phone)
        click(a, R.id.tv_login_register_get_v_code)
        val code = codeSentTo(phone)
        // Right after a code is sent, the button shows the countdown text formatted with 30 and is
        // disabled, so a second code cannot be requested at once.
        assertEquals(str(R.string.login_register_time_count_text, 30), text(a, R.id.tv_login_register_get_v_code))
        assertFalse(enabled(a, R.id.tv_login_register_get_v_code))

        type(a, R.id.et_login_register_v_code, code)
        // Phone and code are both filled, yet login stays disabled until the agreement toggle is
        // tapped; the next two lines show that the toggle alone enables it.
        assertFalse(enabled(a, R.id.tv_login_register_login))
        click(a, R.id.tb_login_register_agree_rule)
        assertTrue(enabled(a, R.id.tv_login_register_login))
        click(a, R.id.tv_login_register_login)
        assertLoggedInAs(a, phone)
        // SMS login also stores the phone under user_name.
        assertEquals(phone, mmkv.decodeString("user_name"))
    }

    @Test
    fun a4_passwordLogin() {
        val phone = "13700000041"
        loggedOut(phone)
        val a = loginScreen()
        // Switches to the password form, whose fields and agreement toggle have ids of their own,
        // separate from the SMS form's.
        click(a, R.id.tv_login_register_account_password_login_text)
        type(a, R.id.et_account_login_account, phone)
        type(a, R.id.et_account_login_password, "123456")
        click(a, R.id.tb_account_login_agree_rule)
        assertTrue(enabled(a, R.id.tv_account_login_login))
        click(a, R.id.tv_account_login_login)
        assertLoggedInAs(a, phone)
        // Password login stores the typed password under user_password.
        assertEquals("123456", mmkv.decodeString("user_password"))
    }

    @Test
    fun a5_registerThenBackToPasswordLogin() {
        val phone = "13700000051"
        // A fresh backend with no account for this phone, so the registration is not refused as a
        // known number.
        TestSupport.startBackend()
        val a = loginScreen()
        click(a, R.id.tv_login_register_register_text)
        type(a, R.id.et_register_account, phone)
        click(a, R.id.tv_register_get_v_code)
        type(a, R.id.et_register_v_code, codeSentTo(phone))
        type(a, R.id.et_register_password, "abc12345")
        click(a, R.id.tb_register_agree_rule)
        click(a, R.id.tv_register_login)
        // Registration is judged three ways: the success toast, the password the backend stored
        // for the phone, and the password-login button being shown, which means the screen went
        // back to the password form.
        waitUntil { toast() == str(R.string.login_register_register_success_text) }
        assertEquals("abc12345", server.user(phone)!!.password)
        assertTrue(a.findViewById<android.view.View>(R.id.tv_account_login_login).isShown)
    }

    @Test
    fun a6_forgotPassword() {
        val phone = "13700000061"
        loggedOut(phone)
        val a = loginScreen()
        click(a, R.id.tv_login_register_account_password_login_text)
        click(a, R.id.tv_account_login_forget_password_text)
        type(a, R.id.et_password_form_account, phone)
        click(a, R.id.tv_password_form_get_v_code)
        type(a, R.id.et_password_form_v_code, codeSentTo(phone))
        // Entering the code does not reset the button: it still shows the countdown text formatted
        // with 30.
        assertEquals(str(R.string.login_register_time_count_text, 30), text(a, R.id.tv_password_form_get_v_code))
        type(a, R.id.et_password_form_password, "newpass1")
        type(a, R.id.et_password_form_z_password, "newpass1")
        click(a, R.id.tv_password_form_commit)
        waitUntil { toast() == str(R.string.login_register_modify_password_success_text) }
        // After the reset, the backend holds the new password and the screen is back on the
        // password-login form.
        assertEquals("newpass1", server.user(phone)!!.password)
        assertTrue(a.findViewById<android.view.View>(R.id.tv_account_login_login).isShown)
    }

    // ---- rules and error paths ----

    @Test
    fun emptyOrMalformedPhone_showsOwnToast_sendsNothing() {
        TestSupport.startBackend()
        val a = loginScreen()
        type(a, R.id.et_login_register_v_code, "123456")
        click(a, R.id.tb_login_register_agree_rule)
        // With an empty phone, login is rejected with the phone-number error toast, and no token
        // is stored.
        click(a, R.id.tv_login_register_login)
        assertEquals(str(R.string.error_phone_number), toast())
        assertTrue(mmkv.decodeString("token").isNullOrEmpty())

        // This eleven-digit number enables the get-code button, yet it is still rejected when
        // tapped.
        type(a, R.id.et_login_register_account, "12345678901")
        assertTrue(enabled(a, R.id.tv_login_register_get_v_code))
        click(a, R.id.tv_login_register_get_v_code)
        // After 300 ms exactly two toasts have been shown, the last one again the phone error. No
        // code was recorded for the number, and the button keeps its normal label, so no countdown
        // started.
        TestSupport.idleFor(300)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(str(R.string.error_phone_number), toast())
        assertNull(server.lastSmsCode("12345678901"))
        assertEquals(str(R.string.login_register_get_v_code_text), text(a, R.id.tv_login_register_get_v_code))
    }

    @Test
    fun wrongCodeOrPassword_showsServerMessage_andStays() {
        val phone = "13700000081"
        loggedOut(phone)
        val a = loginScreen()
        type(a, R.id.et_login_register_account, phone)
        // A code the backend never sent for this phone; the expected toast is the server's own
        // message text, not an app string.
        type(a, R.id.et_login_register_v_code, "000000")
        click(a, R.id.tb_login_register_agree_rule)
        click(a, R.id.tv_login_register_login)
        waitUntil { toast() == "验证码错误" }

        // Same screen, now the password form with a wrong password; again the backend's message is
        // expected word for word.
        click(a, R.id.tv_login_register_account_password_login_text)
        type(a, R.id.et_account_login_account, phone)
        type(a, R.id.et_account_login_password, "wrong-pass")
        click(a, R.id.tb_account_login_agree_rule)
        click(a, R.id.tv_account_login_login)
        waitUntil { toast() == "账号或密码错误" }
        // Neither failure closes the screen, and neither stores a token.
        assertFalse(a.isFinishing)
        assertTrue(mmkv.decodeString("token").isNullOrEmpty())
    }

    @Test
    fun buttonsNeedAgreementCodeAndSixCharPassword() {
        TestSupport.startBackend()
        val a = loginScreen()
        click(a, R.id.tv_login_register_register_text)
        type(a, R.id.et_register_v_code, "123456")
        // The phone field stays empty throughout this test. A five-character password keeps the
        // register button disabled even with a code and the agreement ticked; six characters
        // enable it.
        type(a, R.id.et_register_password, "12345")
        click(a, R.id.tb_register_agree_rule)
        assertFalse(enabled(a, R.id.tv_register_login))
        type(a, R.id.et_register_password, "123456")
        assertTrue(enabled(a, R.id.tv_register_login))
        // A second tap on the toggle withdraws agreement and disables the button again.
        click(a, R.id.tb_register_agree_rule)
        assertFalse(enabled(a, R.id.tv_register_login))
        // A ten-digit number leaves the get-code button disabled.
        type(a, R.id.et_register_account, "1370000009")
        assertFalse(enabled(a, R.id.tv_register_get_v_code))
    }

    @Test
    fun registeringAKnownPhone_showsServerMessage_andCountdownEnds() {
        val phone = "13700000091"
        // loggedOut registers the phone first, so the backend refuses to send a registration code
        // for it.
        loggedOut(phone)
        val a = loginScreen()
        click(a, R.id.tv_login_register_register_text)
        type(a, R.id.et_register_account, phone)
        click(a, R.id.tv_register_get_v_code)
        waitUntil { toast() == "该手机号已注册" }
        // Advances the main looper by 30 seconds, so any countdown the tap started has run out.
        // Afterwards the button shows its normal label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(str(R.string.login_register_get_v_code_text), text(a, R.id.tv_register_get_v_code))
        assertTrue(enabled(a, R.id.tv_register_get_v_code))
    }
}
