/*
 * Checks the My tab of MainActivity: the summary it fills from the backend, the screens its rows
 * open, the customer-service dialog, and the logout that follows when the backend rejects the
 * token. myTab opens MainActivity through its startAction and taps the tab at index 2.
 * answeredMyTab also waits for the Home tab's answers (AccountKit.homeAnswered) and for a
 * non-empty wallet text, so later taps and checks do not run before those answers arrive. Test
 * data is written straight onto the backend's user record before the screen opens.
 */
package com.jallaro.community.account

import android.content.Intent
import android.net.Uri
import com.google.android.material.tabs.TabLayout
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.MyCarActivity
import com.jallaro.community.view.activity.MyParkManageActivity
import com.jallaro.community.view.activity.MyParkRecordHistoryActivity
import com.jallaro.community.view.activity.MyWalletActivity
import com.jallaro.community.view.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Plate

/** A8 My-tab summary, A9 My-tab links, A10 customer-service dialog (and the 401 logout). */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {

    @After fun closeScreens() = TestSupport.closeScreens()

    private fun myTab(): MainActivity {
        val m = AccountKit.launch(MainActivity::class.java) { MainActivity.startAction(it) }
        // Index 2 is the My tab, the last of the three tabs.
        m.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.view.performClick()
        return m
    }

    /** The My tab of a logged-in user, once both tabs have handled the answers they asked for. */
    private fun answeredMyTab() = myTab().also { m -> AccountKit.homeAnswered(m); waitUntil { text(m, R.id.tv_my_wallet) != "" } }

    @Test
    fun a8_summaryFromTheBackend() {
        val phone = "13700000181"
        TestSupport.login(phone)
        // Balance, points and one plate are set on the backend before launch, so the tab can only
        // show them by asking the backend.
        server.user(phone)!!.apply { totalBalance = 12.5f; integral = 30; plates.add(Plate(1, id, "京A12345", 1, 0)) }
        val m = answeredMyTab()
        waitUntil { text(m, R.id.tv_my_nick_name) == phone }
        // The balance 12.5 is shown with two decimals as 12.50; the points and the plate appear as
        // stored.
        assertEquals(listOf("12.50", "30", "京A12345"), listOf(R.id.tv_my_wallet, R.id.tv_my_point, R.id.tv_my_car).map { text(m, it) })
    }

    @Test
    fun a9_rowsOpenTheirScreens() {
        TestSupport.login("13700000191")
        val m = answeredMyTab()
        val rows = mapOf(R.id.rl_my_wallet to MyWalletActivity::class.java, R.id.rl_my_park_manager to MyParkManageActivity::class.java,
            R.id.rl_my_car to MyCarActivity::class.java, R.id.rl_my_park_log to MyParkRecordHistoryActivity::class.java,
            R.id.rl_my_setting to SettingActivity::class.java)
        // Each row tap is checked against the next activity the main screen started.
        for ((row, screen) in rows) {
            click(m, row)
            assertEquals(screen.name, TestSupport.nextStarted(m))
        }
        // The points row starts no screen.
        click(m, R.id.rl_my_point)
        assertNull(TestSupport.nextStarted(m))
    }

    @Test
    fun a10_customerServiceDialsTheNumber() {
        TestSupport.login("13700000201")
        val m = answeredMyTab()
        click(m, R.id.rl_my_contact_us)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Confirming in the dialog starts a dial intent for the service number and closes the
        // dialog.
        dialog.findViewById<android.view.View>(R.id.customer_confirm).performClick()
        val dial = shadowOf(m).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:0000-5550100"), dial.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unknownToken_logsOutAndShowsPlaceholders() {
        TestSupport.startBackend()
        // A token the backend does not know, so the requests made with it are refused.
        AccountKit.mmkv.encode("token", "no-such-token")
        val m = myTab()
        // each of the three answers (My tab's menu, Home tab's active order and coupons) is a 401 that logs out
        val logins = mutableListOf<String?>()
        // Collects started activities until three have been seen, one per refused answer; all
        // three must be the login screen.
        waitUntil { generateSequence { TestSupport.nextStarted(m) }.toCollection(logins).size == 3 }
        assertEquals(List(3) { LoginRegisterActivity::class.java.name }, logins)
        // After the logout, name and wallet show placeholder texts, the stored token is empty and
        // MainActivity is finishing.
        assertEquals(listOf("请点击登录", "--"), listOf(text(m, R.id.tv_my_nick_name), text(m, R.id.tv_my_wallet)))
        assertEquals("", AccountKit.mmkv.decodeString("token"))
        assertTrue(m.isFinishing)
    }
}
