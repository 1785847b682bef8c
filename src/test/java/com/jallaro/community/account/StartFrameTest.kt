/*
 * Covers the start screen's consent dialog and routing, the agreement pages opened from the
 * dialog's links, and MainActivity's tab bar. StartActivity shows a privacy dialog on first
 * launch, and agreeing stores agree_privacy in MMKV. After the splash delay, which afterSplash
 * passes by advancing the main looper three seconds, the start screen finishes and opens the login
 * or the main screen depending on whether a session exists. Refusing consent finishes the start
 * screen without starting anything.
 */
package com.jallaro.community.account

import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.str
import com.jallaro.community.account.AccountKit.clickSpan
import com.jallaro.community.account.AccountKit.follow
import com.jallaro.community.account.AccountKit.mmkv
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.PrivacyActivity
import com.jallaro.community.view.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A1 start/privacy/route, A2 agreement pages, A7 main screen with three tabs. */
@RunWith(RobolectricTestRunner::class)
class StartFrameTest {

    @After fun closeScreens() = TestSupport.closeScreens()

    private fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    private fun afterSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun a1_firstLaunchAsksConsent_thenRoutesByLogin() {
        val first = start()
        // On first launch, the consent dialog is showing right after setup.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_home_privacy_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(mmkv.getBoolean("agree_privacy", false))
        afterSplash()
        assertTrue(first.isFinishing)
        // With no session yet, the route leads to the login screen.
        follow(first, LoginRegisterActivity::class.java)

        // Next launch: consent remembered (no new dialog); with a session it opens the main screen.
        TestSupport.login("13700000311")
        val second = start()
        // The latest dialog is still the first launch's dialog, so the second start showed no new
        // consent dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        afterSplash()
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted(second))
    }

    @Test
    fun a1_refusingConsentClosesTheStartScreen() {
        val a = start()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_home_privacy_refused).performClick()
        afterSplash()
        assertTrue(a.isFinishing)
        assertNull(TestSupport.nextStarted(a))
        // Refusing leaves agree_privacy unset, so the next launch asks again.
        assertFalse(mmkv.getBoolean("agree_privacy", false))
    }

    @Test
    fun a2_agreementLinksOpenTheirPages() {
        val a = start()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_home_privacy_content)
        // Link 0 of the consent text opens the service agreement and link 1 the privacy policy.
        // Each page must show its title, load its asset file in the WebView, and that asset must
        // contain the title.
        for ((link, title, page) in listOf(Triple(0, "服务协议", "service.html"), Triple(1, "隐私政策", "privacy.html"))) {
            clickSpan(content, link)
            val p = follow(a, PrivacyActivity::class.java)
            assertEquals(title, TestSupport.text(p, R.id.tv_title))
            assertEquals("file:///android_asset/$page", shadowOf(p.findViewById<WebView>(R.id.wv_privacy)).lastLoadedUrl)
            assertTrue(p.assets.open(page).reader().readText().contains(title))
            // Back finishes the page, so in the next round follow sees the activity started by the
            // next link.
            p.findViewById<ImageView>(R.id.iv_back).performClick()
            assertTrue(p.isFinishing)
        }
    }

    @Test
    fun a7_mainScreenHasThreeTabsAndSwitchesPages() {
        TestSupport.login("13700000371")
        val m = AccountKit.launch(MainActivity::class.java) { MainActivity.startAction(it) }
        // Waits for the Home tab's answers before touching the tabs.
        AccountKit.homeAnswered(m)
        val tabs = m.findViewById<TabLayout>(R.id.main_tab_layout)
        val pager = m.findViewById<ViewPager2>(R.id.main_viewpager)
        fun label(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tab_text)
        val selected = m.getColor(R.color.main_home_tab_text_select)
        val normal = m.getColor(R.color.main_home_tab_text_normal)
        // Labels are read from each tab's custom view; at first only the Home tab has the selected
        // color.
        assertEquals(listOf(str(R.string.main_tab_home_text), str(R.string.main_tab_publish_text), str(R.string.main_tab_my_text)),
            (0..2).map { label(it).text.toString() })
        assertEquals(listOf(selected, normal, normal), (0..2).map { label(it).currentTextColor })

        tabs.getTabAt(2)!!.view.performClick()
        // The switch is done only when the pager is on page 2 and the My tab has also shown its
        // wallet answer.
        TestSupport.waitUntil { pager.currentItem == 2 && TestSupport.text(m, R.id.tv_my_wallet) != "" }   // and the My tab's answer
        assertEquals(listOf(normal, normal, selected), (0..2).map { label(it).currentTextColor })
        val icon = tabs.getTabAt(2)!!.customView!!.findViewById<ImageView>(R.id.tab_image)
        // The selected My tab shows the selected icon drawable.
        assertEquals(R.drawable.image_tab_my_selected, shadowOf(icon.drawable).createdFromResId)
    }
}
