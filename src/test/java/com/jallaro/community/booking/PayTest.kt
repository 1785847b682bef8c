/*
 * Tests of the bill screen, payment, the pay-result screen and the return through
 * WXPayEntryActivity. bill() builds ConfirmOrderActivity from the intent a throwaway host emits,
 * and returns the controller so a test can later deliver a new intent to the same instance.
 * fromWeChat mimics the SDK's callback: it sends a PayResp bundle through MMessageActV2, then
 * builds the entry activity from what was started. Bills are seeded with BookingKit.billed.
 * freezeSentToWeChat creates a deposit order over HTTP and sets the stored freeze flag and Utils
 * pay order id, which the tests then check are cleared after the return.
 */
package com.jallaro.community.booking

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.jallaro.community.R
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.toast
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.booking.BookingKit.PLATE
import com.jallaro.community.booking.BookingKit.awaitStarted
import com.jallaro.community.booking.BookingKit.billed
import com.jallaro.community.booking.BookingKit.driver
import com.jallaro.community.booking.BookingKit.freeSpace
import com.jallaro.community.entity.requestentity.WXCreateOrderRequest
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.ConfirmOrderActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.OrderDetailActivity
import com.jallaro.community.view.activity.PayResultActivity
import com.jallaro.community.view.activity.SaveParkOrderActivity
import com.jallaro.community.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** H20 bill, H21 pay it, H22 pay result, A16 return from WeChat Pay. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    /**
     * Building from the host's started intent means the screen receives exactly the extras that
     * startAction puts in. The wait on the total marks that the bill has loaded.
     */
    private fun bill(orderId: String): ActivityController<ConfirmOrderActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConfirmOrderActivity.startAction(host, orderId)
        return Robolectric.buildActivity(ConfirmOrderActivity::class.java, shadowOf(host).nextStartedActivity).setup()
            .also { c -> waitUntil { text(c.get(), R.id.tv_confirm_order_total_pay) != "" } }
    }

    /**
     * The pay button opens the pay-type dialog. Here, row selects the channel and pay-now submits
     * it, in that order.
     */
    private fun payWith(a: Activity, row: Int) {
        click(a, R.id.tv_confirm_order_go_to_pay)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(row).performClick()
        dialog.findViewById<View>(R.id.tv_pay_type_pay_now).performClick()
    }

    /** WXPayEntryActivity started as WeChat starts it after a payment, with [errCode]. */
    private fun fromWeChat(errCode: Int): WXPayEntryActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The same token value is placed both in the message arguments and in the bundle under
        // wx_token_key, so the entry activity receives a response consistent with what the SDK
        // sends.
        MMessageActV2.send(host, MMessageActV2.Args().apply {
            targetPkgName = host.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
            bundle = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // The entry activity is built from the intent MMessageActV2 started, so it handles the
        // response during setup.
        return Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun theBill() { // H20
        driver("13611100201")
        // A 30-minute bill: the tests expect 0 hours 30 minutes, an over-time rule of 10, and 5.00
        // to pay.
        val o = server.order(billed(30))!!
        val a = bill(o.orderId).get()
        assertEquals(str(R.string.confirm_order_confirm_order_text), text(a, R.id.tv_confirm_order_title))
        assertEquals(str(R.string.app_hour_min, 0, 30), text(a, R.id.tv_confirm_order_park_total_time))
        assertEquals(PLATE, text(a, R.id.tv_confirm_order_car_num))
        assertEquals(o.orderNumbering, text(a, R.id.tv_order_detail_order_info_id_content))
        assertEquals(str(R.string.app_pay_rule, 10f), text(a, R.id.tv_confirm_order_over_time_pay_content))
        assertEquals("5.00", text(a, R.id.tv_confirm_order_all_pay_money))
        // An unpaid bill shows the pay row and hides the refund section.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_confirm_order_pay).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_confirm_order_refund).visibility)
    }

    @Test
    fun payTheBillWithAlipayUnpaid() { // H21, H22 failure page
        driver("13611100202")
        val id = billed(30)
        val a = bill(id).get()
        payWith(a, R.id.rl_pay_type_alipay)
        // Alipay is not installed (4000/5000): the bill is queried again, still unpaid
        val result = awaitStarted(PayResultActivity::class.java, 30000)
        assertEquals(3, server.order(id)!!.state)
        // The server must still record an attempt of kind "bill" on the Alipay channel for this
        // order, even though it stays unpaid (state 3).
        assertTrue(server.payments.any { it.orderId == id && it.kind == "bill" && it.channel == "支付宝" })
        click(result, R.id.tv_pay_failed_repay)
        // Repay restarts ConfirmOrderActivity with the same order id under park_order_id.
        val again = shadowOf(result).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, again.component!!.className)
        assertEquals(id, again.getStringExtra("park_order_id"))
    }

    @Test
    fun returnFromWeChatPay() { // A16, H21 (WeChat), H22 success page
        driver("13611100203")
        val id = billed(30)
        val c = bill(id)
        payWith(c.get(), R.id.rl_pay_type_weixin_pay)
        // The toast shows that the request could not be handed over, but payOrderId was already
        // set. This is what lets the later return be matched to this order.
        waitUntil { toast() == "版本过低或未安装微信" }
        assertEquals(id, Utils.payOrderId)
        server.markPaid(id) // the payer pays in WeChat
        // errCode 0 is a successful payment. The entry activity finishes, forwards an intent and
        // clears payOrderId to "".
        val wx = fromWeChat(0)
        val back = shadowOf(wx).nextStartedActivity
        assertTrue(wx.isFinishing)
        assertEquals("", Utils.payOrderId)
        // The forwarded intent is delivered to the existing ConfirmOrderActivity rather than to a
        // new one, so its title can be checked on the same instance afterwards.
        c.pause().newIntent(back).resume() // ConfirmOrderActivity is singleTask
        val result = awaitStarted(PayResultActivity::class.java)
        // A pay_order_result of 0 selects the success page. The failure test below starts with 1.
        assertEquals(0, result.intent.getIntExtra("pay_order_result", -1))
        assertEquals("微信", text(result, R.id.tv_pay_success_pay_type))
        assertEquals("5.00", text(result, R.id.tv_pay_success_price))
        assertEquals(str(R.string.confirm_order_order_detail_text), text(c.get(), R.id.tv_confirm_order_title))
        click(result, R.id.tv_pay_success_back_home)
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
    }

    @Test
    fun payResultScreenTakesTheNewResult() { // H22, slip e6
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen first opens as a failure page for order A1.
        val c = Robolectric.buildActivity(PayResultActivity::class.java,
            android.content.Intent(host, PayResultActivity::class.java).putExtra("pay_order_result", 1).putExtra("park_order_id", "A1")).setup()
        assertEquals(View.VISIBLE, c.get().findViewById<View>(R.id.tv_pay_failed_check_order).visibility)
        // A new intent must redraw the screen as a success page. 135 minutes shows as 2 hours 15
        // minutes (2×60+15), the 12.5 cost as "12.50", and pay type 0 as Alipay.
        c.newIntent(android.content.Intent(host, PayResultActivity::class.java).putExtra("pay_order_result", 0)
            .putExtra("pay_order_info_total_cost", 12.5f).putExtra("pay_order_info_total_time", 135)
            .putExtra("pay_order_info_pay_type", 0).putExtra("now_pay_order_id", "A2"))
        // The success views only exist after the new layout is in place, so the test waits for the
        // price view.
        waitUntil { c.get().findViewById<View>(R.id.tv_pay_success_price) != null }
        val a = c.get()
        assertEquals("12.50" + "2小时15分钟" + "支付宝", text(a, R.id.tv_pay_success_price) + text(a, R.id.tv_pay_success_park_time) + text(a, R.id.tv_pay_success_pay_type))
        click(a, R.id.tv_pay_success_order_detail)
        // Order detail must use now_pay_order_id (A2), not the first intent's A1.
        assertEquals("A2", shadowOf(a).nextStartedActivity.getStringExtra("park_order_id"))
    }

    /** A deposit order waiting for WeChat (state -1), as left by the booking after sendReq. */
    private fun freezeSentToWeChat(): String {
        val now = System.currentTimeMillis()
        // The deposit order covers a window from 15 to 45 minutes ahead. It is created with a
        // blocking call, then the flag and pay order id are set as the booking flow leaves them.
        val req = WXCreateOrderRequest(freeSpace().park.id, PLATE, now + 15 * BookingKit.MIN, now + 45 * BookingKit.MIN)
        val id = HttpUtils.getRetrofit().wxPayFreeze(req).blockingFirst().data!!.orderVo!!.orderId
        Utils.getDefaultMMKV()?.putBoolean("park_order_freeze_pay", true)
        Utils.setPayOrderId(id)
        return id
    }

    @Test
    fun paidDepositReturnsToTheBooking() { // A16 (deposit), H6 success dialog
        driver("13611100204")
        val id = freezeSentToWeChat()
        server.markPaid(id)
        // After a paid deposit, the entry activity sends the driver back to SaveParkOrderActivity,
        // which shows the success dialog.
        fromWeChat(0)
        val booking = awaitStarted(SaveParkOrderActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(server.order(id)!!.space.placeNumbering, text(dialog.findViewById(R.id.tv_dialog_save_park_success_park_num)))
        // Because the default passed is true, this passes only if false was actually stored,
        // meaning the freeze flag was reset.
        assertEquals(false, Utils.getDefaultMMKV()?.getBoolean("park_order_freeze_pay", true))
        // The dialog's button opens the order detail for this order and closes the booking screen.
        dialog.findViewById<View>(R.id.tv_dialog_save_park_success_park).performClick()
        val detail = shadowOf(booking).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(id, detail.getStringExtra("park_order_id"))
        assertTrue(booking.isFinishing)
    }

    @Test
    fun cancelledDepositCancelsTheOrder() { // A16 (deposit, -2), failed freeze
        driver("13611100205")
        val id = freezeSentToWeChat()
        // errCode -2 returns to the booking with a failure toast. The server order must then reach
        // state 4.
        fromWeChat(-2)
        awaitStarted(SaveParkOrderActivity::class.java)
        waitUntil { toast() == str(R.string.save_park_order_failed_text) }
        waitUntil { server.order(id)!!.state == 4 }
    }
}
