/*
 * Robolectric tests of the wallet summary and detail screens, driven against a test server whose
 * user balances are set after login. wallet() opens the summary screen and waits for data; the
 * tests then tap into the detail screen, read its outer tabs, inner tabs and list rows through
 * WalletKit helpers, and check colours and navigation. The last test selects the second outer
 * page, recreates the activity and checks that both restored pages still switch inner tabs. @After
 * closes every screen a test opened.
 */
package com.jallaro.community.wallet

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.text
import com.jallaro.community.view.activity.CouponsActivity
import com.jallaro.community.view.activity.MyWalletActionDetailActivity
import com.jallaro.community.view.activity.MyWalletActivity
import com.jallaro.community.view.activity.MyWalletDetailActivity
import com.jallaro.community.wallet.WalletKit.follow
import com.jallaro.community.wallet.WalletKit.page
import com.jallaro.community.wallet.WalletKit.rows
import com.jallaro.community.wallet.WalletKit.via
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** P22 wallet summary, P23 wallet and earnings detail lists. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * Waits only for non-empty total text, so callers checking an exact figure still wait for that
     * value themselves.
     */
    private fun wallet() = via(MyWalletActivity::class.java) { MyWalletActivity.startAction(it) }.get()
        .also { w -> waitUntil { text(w, R.id.tv_my_wallet_total_content) != "" } }

    @After fun closeScreens() = TestSupport.closeScreens()

    /**
     * Tab titles in index order; the !! holds as long as every index below tabCount has a tab.
     */
    private fun tabs(tl: TabLayout) = (0 until tl.tabCount).map { tl.getTabAt(it)!!.text.toString() }

    @Test
    fun p22_walletSummary() {
        val phone = "13900000221"
        TestSupport.login(phone)
        // Set after login and before the screen opens, so its load reads these values; 12f and
        // 24.5f are expected back as "12.0" and "24.5".
        server.user(phone)!!.apply { totalBalance = 36.5f; balance = 12f; profitBalance = 24.5f }
        val w = wallet()
        // The total can be non-empty before it matches the seeded 36.5, hence a second, exact
        // wait.
        waitUntil { text(w, R.id.tv_my_wallet_total_content) == "36.5" }
        assertEquals(listOf("12.0", "24.5"), listOf(R.id.tv_my_wallet_pay_balance, R.id.tv_my_wallet_park_earning).map { text(w, it) })
        click(w, R.id.rl_my_wallet_pay_log)
        assertEquals("无充值记录", TestSupport.toast())
        click(w, R.id.ll_my_wallet_coupons)
        follow(w, CouponsActivity::class.java)
    }

    @Test
    fun p23_walletAndEarningDetailLists() {
        TestSupport.login("13900000231")
        val w = wallet()
        click(w, R.id.rl_my_pay_balance)
        val d = follow(w, MyWalletDetailActivity::class.java).get()
        val outer = d.findViewById<TabLayout>(R.id.tl_my_wallet_detail_indicator)
        assertEquals(listOf("我的钱包", "停车收益"), tabs(outer))
        val walletPage = page(d, 0)
        assertEquals(listOf("全部", "收入", "支出"), tabs(walletPage.findViewById(R.id.tl_wallet_rv_indicator)))
        assertFalse(walletPage.findViewById<ViewPager2>(R.id.vp_wallet_rv).isUserInputEnabled)
        val rv = walletPage.findViewById<RecyclerView>(R.id.rv_my_wallet_log)
        // At least two rows must be laid out before take(2) and getChildAt(1) below.
        waitUntil { rv.childCount > 1 }
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals(listOf(listOf("充值", "2020-11-25 13:28", "+50"), listOf("充值", "2020-11-25 13:28", "-49")), rows(rv).take(2))
        val colour = { i: Int -> rv.getChildAt(i).findViewById<TextView>(R.id.tv_item_action_value).currentTextColor }
        // Row 0 ("+50") and row 1 ("-49") must use different colours, one per sign of the amount.
        assertEquals(listOf(d.getColor(R.color.ffb31a), d.getColor(R.color.black_333333)), listOf(colour(0), colour(1)))
        // a row opens the (empty) action detail screen
        rv.getChildAt(0).performClick()
        val detail = follow(d, MyWalletActionDetailActivity::class.java).get()
        assertEquals(0, detail.findViewById<ViewGroup>(android.R.id.content).childCount)
        // the earnings tab holds the same three inner tabs and list
        outer.getTabAt(1)!!.select()
        // "f1" is the tag ViewPager2's fragment adapter gives the page at position 1; page(d, 1)
        // needs its view to exist.
        waitUntil { d.supportFragmentManager.findFragmentByTag("f1")?.view != null }
        val earning = page(d, 1)
        assertEquals(listOf("全部", "收入", "支出"), tabs(earning.findViewById(R.id.tl_my_park_earning_rv_indicator)))
        earning.findViewById<TabLayout>(R.id.tl_my_park_earning_rv_indicator).getTabAt(2)!!.select()
        // Selecting inner tab 2 should move this pager to item 2; the list is read only after
        // that.
        waitUntil { earning.findViewById<ViewPager2>(R.id.vp_my_park_earning_rv).currentItem == 2 }
        val rv2 = earning.findViewById<RecyclerView>(R.id.rv_my_wallet_log)
        waitUntil { rv2.childCount > 0 }
        assertEquals(listOf("充值", "2020-11-25 13:28", "+50"), rows(rv2)[0])
    }

    @Test
    fun detailTabsWorkAfterARecreate() {
        TestSupport.login("13900000232")
        val w = wallet()
        click(w, R.id.rl_my_pay_balance)
        val c = TestSupport.kept(follow(w, MyWalletDetailActivity::class.java))
        c.get().findViewById<TabLayout>(R.id.tl_my_wallet_detail_indicator).getTabAt(1)!!.select()
        // Page 1 is built before the recreate so both outer pages have state to restore.
        waitUntil { c.get().supportFragmentManager.findFragmentByTag("f1")?.view != null }
        c.recreate()
        // the pages the pagers restored: a tap on another inner tab selects it
        for ((i, ids) in listOf(R.id.tl_wallet_rv_indicator to R.id.vp_wallet_rv,
                R.id.tl_my_park_earning_rv_indicator to R.id.vp_my_park_earning_rv).withIndex()) {
            // Read from c.get() after the recreate, so index i reaches the restored fragment, not
            // the destroyed one.
            val p = page(c.get(), i)
            p.findViewById<TabLayout>(ids.first).getTabAt(2)!!.select()
            waitUntil { p.findViewById<ViewPager2>(ids.second).currentItem == 2 }
        }
    }
}
