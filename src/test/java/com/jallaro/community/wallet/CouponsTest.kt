/*
 * Checks the coupon screens against the backend's seed shop coupons. A user is logged in and given
 * UserCoupons in chosen states, and each ViewPager2 page's list is read through WalletKit.page. On
 * the my-coupons screen the pages read here are indexes 0, 1 and 2, for unused, used and overdue;
 * an unused coupon whose end has passed lands on the third. The detail screen opens from a row's
 * use button, and its confirm dialog sets the coupon's backend state to 2. The claim screen is
 * checked for a user who already owns a coupon, for a claim and for a reopen, and screens are
 * closed after each test.
 */
package com.jallaro.community.wallet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.view.activity.CouponsActivity
import com.jallaro.community.view.activity.CouponsDetailUseActivity
import com.jallaro.community.view.activity.TakeCouponsActivity
import com.jallaro.community.wallet.WalletKit.follow
import com.jallaro.community.wallet.WalletKit.page
import com.jallaro.community.wallet.WalletKit.rows
import com.jallaro.community.wallet.WalletKit.via
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.server.ShopCoupon
import stubs.server.UserCoupon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** P19 my coupons by state, P20 coupon detail and use, P21 claim shop coupons. */
@RunWith(RobolectricTestRunner::class)
class CouponsTest {
    /**
     * One day in milliseconds, used to place the overdue coupon's start and end.
     */
    private val day = 24 * 3600_000L

    @After fun closeScreens() = TestSupport.closeScreens()

    /** Logs [phone] in and gives it the seed coupons [ids] with the given states. */
    private fun user(phone: String, vararg ids: Pair<String, Int>) {
        TestSupport.login(phone)
        // Each id must match a seed shop coupon, or first throws; the user coupon's code is "N"
        // plus the id.
        ids.forEach { (id, state) ->
            server.user(phone)!!.coupons.add(UserCoupon(server.shopCoupons.first { it.couponId == id }, state, "N$id"))
        }
    }

    private fun myCoupons() = via(CouponsActivity::class.java) { CouponsActivity.startAction(it) }

    /**
     * Tab titles live in a custom view, so the text is read from its tab_text child; the unused
     * tab adds its count in brackets.
     */
    private fun tab(a: CouponsActivity, i: Int) =
        text(a.findViewById<TabLayout>(R.id.tl_my_coupons_top_tab).getTabAt(i)!!.customView!!.findViewById(R.id.tab_text))

    /**
     * The !! inside page fails if that page's fragment has not been created yet.
     */
    private fun list(a: CouponsActivity, i: Int) = page(a, i).findViewById<RecyclerView>(R.id.rv_my_coupons)

    private fun empty(a: CouponsActivity, i: Int) = page(a, i).findViewById<View>(R.id.rl_my_coupons_empty).visibility == View.VISIBLE

    @Test
    fun p19_myCouponsByState() {
        val phone = "13900000191"
        user(phone, "C1001" to 1, "C1002" to 1, "C1003" to 2)
        val now = System.currentTimeMillis()
        // This coupon is in state 1 but ran from ten days ago to one day ago, so the screen must
        // list it as overdue.
        server.user(phone)!!.coupons.add(UserCoupon(ShopCoupon("C0901", 1, 20f, 3f, "旧书店", "旧街1号", "0000-5550109",
            "旧书店", now - 10 * day, now - day), 1, "N0901"))
        val a = myCoupons().get()
        // Waiting on both the unused tab count and the overdue page means the pages read below
        // have loaded.
        waitUntil { tab(a, 0) == str(R.string.my_coupons_tab_no_use_text) + "(2)" && list(a, 2).childCount == 1 }
        val unused = rows(list(a, 0))
        // An unused row begins with the currency sign, the amount, the condition formatted with
        // its minimum of 50, and the shop.
        assertEquals(listOf("¥", "10.0", str(R.string.my_coupons_discount_condition_text, 50f), "邻里生鲜超市"), unused[0].take(4))
        // The second row shows the discount_all string in the place where the first row has its
        // condition.
        assertEquals(listOf("5.0", str(R.string.my_coupons_discount_all_text), "街角咖啡"), unused[1].subList(1, 4))
        assertEquals(str(R.string.my_coupons_use_text), unused[0].last())
        // a discount coupon (type 2) that was used, and an unused one past its end: overdue
        assertEquals(listOf("已使用", "8.5", "折", str(R.string.my_coupons_discount_condition_text, 30f), "快洁洗车"),
            rows(list(a, 1))[0].take(5))
        // Dates are formatted with the default locale as "yyyy.MM.dd", and shown as start-end on
        // the row.
        val f = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        assertEquals(listOf("已过期", "¥", "3.0"), rows(list(a, 2))[0].take(3))
        assertTrue(rows(list(a, 2))[0].contains(f.format(Date(now - 10 * day)) + "-" + f.format(Date(now - day))))
        // No page shows its empty view, since each one has a coupon.
        assertTrue(listOf(0, 1, 2).none { empty(a, it) })
    }

    @Test
    fun myCouponsShownAgainAfterARecreate() {
        user("13900000192", "C1001" to 1, "C1002" to 1)
        val c = TestSupport.kept(myCoupons())
        waitUntil { list(c.get(), 0).childCount == 2 }
        // Recreate builds new fragments, so the lists and the tab count must be loaded again.
        c.recreate()
        val a = c.get()
        waitUntil { list(a, 0).childCount == 2 && tab(a, 0) == str(R.string.my_coupons_tab_no_use_text) + "(2)" }
    }

    @Test
    fun p20_couponDetailAndUse() {
        val phone = "13900000201"
        user(phone, "C1001" to 1)
        val c = myCoupons()
        val coupons = c.get()
        waitUntil { list(coupons, 0).childCount == 1 }
        // The use button of an unused row opens the detail screen.
        list(coupons, 0).getChildAt(0).findViewById<View>(R.id.tv_use_text).performClick()
        val d = follow(coupons, CouponsDetailUseActivity::class.java).get()
        waitUntil { text(d, R.id.tv_coupons_shop_title) == "邻里生鲜超市" }
        // The detail shows the price with two decimals, while the list showed one.
        assertEquals(listOf("代金券", "10.00", str(R.string.my_coupons_discount_condition_text, 50f), "NC1001", "0000-5550101", "幸福路88号"),
            listOf(R.id.tv_coupons_type, R.id.tv_coupons_price, R.id.tv_coupons_conditions, R.id.tv_coupons_id,
                R.id.tv_coupons_phone, R.id.tv_coupons_address).map { text(d, it) })
        TestSupport.click(d, R.id.tv_use_coupons)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定使用优惠券？", text(dialog.findViewById<TextView>(R.id.customer_content)))
        // Confirming the dialog sends the use request; the screen finishes after the backend
        // answers.
        dialog.findViewById<View>(R.id.customer_confirm).performClick()
        waitUntil { d.isFinishing }
        assertEquals("使用成功", TestSupport.toast())
        // State 2 is the used state that the used page lists.
        assertEquals(2, server.user(phone)!!.coupons[0].state)
        // back on my coupons: it moved from "unused" to "used"
        c.pause().resume()
        waitUntil { list(coupons, 1).childCount == 1 }
        // The unused page now shows its empty view.
        assertTrue(empty(coupons, 0))
    }

    @Test
    fun p21_claimShopCoupons() {
        // another user on this phone owns C1001: once the owned list is handled, it shows "use"
        user("13900000212", "C1001" to 1)
        val other = via(TakeCouponsActivity::class.java) { TakeCouponsActivity.startAction(it) }
        val rv0 = other.get().findViewById<RecyclerView>(R.id.rv_take_coupons)
        // All three seed shop coupons are listed, and the owned one ends with the use label.
        waitUntil { rv0.childCount == 3 && rows(rv0)[0].last() == "去使用" }
        // Fully destroyed before the next user logs in.
        other.pause().stop().destroy()
        // a user who owns nothing sees every shop coupon to claim once the screen handled the owned list
        val phone = "13900000211"
        user(phone)
        val coupons = myCoupons().get()
        TestSupport.click(coupons, R.id.tv_my_coupons_take_coupons)
        val take = follow(coupons, TakeCouponsActivity::class.java)
        val rv = take.get().findViewById<RecyclerView>(R.id.rv_take_coupons)
        waitUntil { rv.childCount == 3 && rows(rv).all { it.last() == "领取" } }
        // In row 1 the fourth text is the shop and the third is the no-threshold text.
        assertEquals(listOf("街角咖啡", str(R.string.my_coupons_knock_all_text)), rows(rv)[1].let { listOf(it[3], it[2]) })
        // Claims the first coupon through its row button.
        rv.getChildAt(0).findViewById<View>(R.id.tv_use_text).performClick()
        waitUntil { rows(rv)[0].last() == "去使用" }
        assertEquals("领取成功", TestSupport.toast())
        // The backend now holds exactly the claimed coupon for this user.
        assertEquals(listOf("C1001"), server.user(phone)!!.coupons.map { it.id })
        // the claimed marks live in a store of their own: clearing it keeps the login
        assertEquals(phone, com.tencent.mmkv.MMKV.defaultMMKV()!!.decodeString("user_name"))
        // The claimed row shows its state image.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById<View>(R.id.iv_take_state_image).visibility)
        // leave and come back: the claimed coupon still shows "use", and opens its detail
        take.pause().stop().destroy()
        val back = via(TakeCouponsActivity::class.java) { TakeCouponsActivity.startAction(it) }.get()
        val rv2 = back.findViewById<RecyclerView>(R.id.rv_take_coupons)
        waitUntil { rv2.childCount == 3 && rows(rv2)[0].last() == "去使用" }
        // After a reopen, only the claimed coupon keeps the use label; the other two still offer a
        // claim.
        assertEquals(listOf("领取", "领取"), rows(rv2).drop(1).map { it.last() })
        rv2.getChildAt(0).findViewById<View>(R.id.tv_use_text).performClick()
        val d = follow(back, CouponsDetailUseActivity::class.java).get()
        // The detail intent carries the coupon id and its type as extras.
        assertEquals("C1001" to 1, d.intent.getStringExtra("coupons_id") to d.intent.getIntExtra("coupons_type", 0))
    }

    @Test
    fun detailOfACouponNotClaimedToastsAndCloses() {
        TestSupport.login("13900000251")
        // Opened for a coupon this freshly logged-in user was never given.
        val d = via(CouponsDetailUseActivity::class.java) { CouponsDetailUseActivity.startAction(it, 2, "C1003") }.get()
        waitUntil { d.isFinishing }
        assertEquals("您还未领取该优惠券", TestSupport.toast())
    }
}
