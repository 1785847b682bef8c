/*
 * Robolectric tests of the order-detail screen, run against the in-process backend stub. Each test
 * logs a driver in with BookingKit.driver and seeds an order with reserved() or parked(n). It then
 * launches OrderDetailActivity, taps a button or a dialog button, and checks both the screen texts
 * and the order's numeric state on the server. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so the click that opens a dialog must come before the lookup.
 * Screens that follow are caught with awaitStarted. The state codes checked are 4 after an in-time
 * cancel, 3 once billed, 5 on timeout, 2 after lowering the lock and 0 for a free order.
 */
package com.jallaro.community.booking

import android.view.View
import android.widget.NumberPicker
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.toast
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.booking.BookingKit.PLATE
import com.jallaro.community.booking.BookingKit.awaitStarted
import com.jallaro.community.booking.BookingKit.driver
import com.jallaro.community.booking.BookingKit.hhmm
import com.jallaro.community.booking.BookingKit.parked
import com.jallaro.community.booking.BookingKit.reserved
import com.jallaro.community.view.activity.CancelOrderActivity
import com.jallaro.community.view.activity.ConfirmOrderActivity
import com.jallaro.community.view.activity.FreeOrderResultActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.OrderDetailActivity
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.UnlockTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer

/** H12 order detail, H13 cancel, H14 lower the lock, H15 extend, H16 settle, H17/H18 results, H19 free order. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {

    /**
     * Launches the screen and waits until the cancel button has text, which is taken as the sign
     * that the order answer has been drawn. A test whose order makes the screen leave at once uses
     * detail0, which skips this wait.
     */
    private fun detail(orderId: String) = BookingKit.launch(OrderDetailActivity::class.java) { OrderDetailActivity.startAction(it, orderId) }
        .also { a -> waitUntil { text(a, R.id.tv_order_detail_cancel_btn) != "" } }

    @Test
    fun orderDetailOfAReservation() { // H12
        driver("13611100101")
        val o = server.order(reserved())!!
        val a = detail(o.orderId)
        assertEquals(str(R.string.order_detail_title_state_parking_text), text(a, R.id.tv_order_detail_title))
        assertEquals(o.space.placeNumbering, text(a, R.id.tv_order_detail_park_num))
        // The lock number is masked: eight asterisks, then lockerIds from index 4 onward. For
        // example, "ABCD1234" is expected as "********1234".
        assertEquals("********" + o.space.lockerIds.substring(4), text(a, R.id.tv_order_detail_lock_num))
        assertEquals(PLATE, text(a, R.id.tv_order_detail_car_num))
        assertEquals(listOf(o.space.park.name, o.space.park.district + o.space.park.address),
            listOf(text(a, R.id.tv_order_detail_park_name), text(a, R.id.tv_order_detail_address_detail)))
        assertEquals(hhmm(o.beginTime) + hhmm(o.endTime), text(a, R.id.tv_order_detail_park_start_time) + text(a, R.id.tv_order_detail_park_end_time))
        // The rule text is expected with 5 as its amount. The seeded space's price must keep that
        // value, and the bills below (5.00) depend on it too.
        assertEquals(str(R.string.app_pay_rule, 5f), text(a, R.id.tv_order_detail_pay_rule))
        assertEquals(str(R.string.order_detail_park_cancel_reserved_text), text(a, R.id.tv_order_detail_cancel_btn))
        assertEquals(str(R.string.order_detail_park_down_lock_text), text(a, R.id.tv_order_detail_down_lock_btn))
    }

    @Test
    fun cancelAReservationWithin15Minutes() { // H13, H17 (type 1)
        driver("13611100102")
        val id = reserved()
        val a = detail(id)
        click(a, R.id.tv_order_detail_cancel_btn)
        // The confirm button is taken from the most recent dialog, so the cancel click must have
        // opened the confirm dialog last.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save_park_cancel_confirm_btn).performClick()
        val result = awaitStarted(CancelOrderActivity::class.java)
        // An in-time cancel must leave state 4 on the server. isFinishing shows that the detail
        // screen closes itself once CancelOrderActivity starts.
        assertEquals(4, server.order(id)!!.state)
        assertTrue(a.isFinishing)
        assertEquals(str(R.string.order_cancel_order_cancel_in_15_tip_text), text(result, R.id.tv_cancel_order_cancel_tip))
        click(result, R.id.tv_cancel_order_action_text)
        assertEquals(MainActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelAfter15MinutesBillsTheOrder() { // H17 (type 2), slip e3
        driver("13611100103")
        val id = reserved()
        // Moving beginTime back by 35 minutes puts the cancel past the 15-minute limit. The server
        // therefore bills the order (state 3) instead of cancelling it.
        server.order(id)!!.beginTime -= 35 * BookingKit.MIN // booked from 20 minutes ago
        val a = detail(id)
        click(a, R.id.tv_order_detail_cancel_btn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save_park_cancel_confirm_btn).performClick()
        val result = awaitStarted(CancelOrderActivity::class.java)
        assertEquals(3, server.order(id)!!.state)
        assertEquals(str(R.string.order_cancel_order_cancel_over_15_tip_text), text(result, R.id.tv_cancel_order_cancel_tip))
        click(result, R.id.tv_cancel_order_action_text)
        val bill = awaitStarted(ConfirmOrderActivity::class.java)
        // The bill is loaded asynchronously, so the total is polled rather than read at once.
        waitUntil { text(bill, R.id.tv_confirm_order_total_pay) == "5.00" }
        // the car never came: the bill starts when the booking began
        assertEquals(hhmm(server.order(id)!!.beginTime), text(bill, R.id.tv_confirm_order_order_detail_start_time))
    }

    @Test
    fun overTimeReservationShowsTheTimeoutResult() { // H18
        driver("13611100104")
        val id = reserved()
        // Both times are shifted so that endTime is already 50 minutes in the past. The detail
        // screen therefore hands straight over to the timeout result without showing buttons,
        // which is why detail0 is used.
        server.order(id)!!.apply { beginTime -= 60 * BookingKit.MIN; endTime -= 50 * BookingKit.MIN }
        detail0(id)
        val result = awaitStarted(CancelOrderActivity::class.java)
        assertEquals(5, server.order(id)!!.state)
        assertEquals(str(R.string.order_cancel_over_time_auto_cancel_text), text(result, R.id.tv_cancel_order_state_text))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.tv_cancel_order_over_time_auto_cancel_tip_text).visibility)
        click(result, R.id.tv_cancel_order_action_text)
        // On the timeout result, the action button leads to the bill rather than to the home
        // screen.
        assertEquals(ConfirmOrderActivity::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
    }

    /**
     * The same launch as detail, but with no wait for the cancel button, because this screen may
     * finish before it draws one.
     */
    private fun detail0(orderId: String) = BookingKit.launch(OrderDetailActivity::class.java) { OrderDetailActivity.startAction(it, orderId) }

    @Test
    fun lowerTheLock() { // H14
        driver("13611100105")
        val id = reserved()
        val a = detail(id)
        click(a, R.id.tv_order_detail_down_lock_btn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.customer_confirm).performClick()
        // The condition holds at once, so this only gives queued work the one pass waitUntil makes
        // before its first check. After it, the 30-second retry tip must already be shown.
        waitUntil { true }
        assertEquals(str(R.string.order_detail_park_down_lock_time_tip_text, 30), text(a, R.id.tv_order_detail_down_lock_retry_time_tip))
        // Once the lock is down, the same button turns into the pay action. The server holds state
        // 2, the last lock command names this order, and the cancel button now offers the
        // extension.
        waitUntil { text(a, R.id.tv_order_detail_down_lock_btn) == str(R.string.order_detail_park_pay_text) }
        assertEquals(2, server.order(id)!!.state)
        assertEquals(id, server.lockCommands.last().orderId)
        assertEquals(str(R.string.order_detail_park_continue_text), text(a, R.id.tv_order_detail_cancel_btn))
    }

    @Test
    fun extendTheEndTime() { // H15
        driver("13611100106")
        // parked(n) seeds an order that is already parked. Across these tests, 0 gives a free
        // order and 30 gives a 5.00 bill.
        val id = parked(10)
        val a = detail(id)
        // The end time must be known before the tap, because only then does the cancel button open
        // the extension picker.
        waitUntil { a.orderDetailPresent!!.isGetEndTime() } // the park's closing time has arrived
        click(a, R.id.tv_order_detail_cancel_btn)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        val wheel = TestSupport.find(picker, NumberPicker::class.java)!!
        // The wheel's first entry is the current end time, so index k means k steps later.
        assertEquals(hhmm(server.order(id)!!.endTime), wheel.displayedValues[0])
        // turn the wheel three steps (the picker reports each change)
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(wheel, 3, true)
        // setValueInternal is called through reflection with notify set to true, so the picker's
        // change listener fires as it would for a user scroll. The public setValue does not notify
        // listeners.
        picker.findViewById<View>(R.id.tv_optionspicker_submit).performClick()
        waitUntil { text(a, R.id.tv_order_detail_park_end_time) == wheel.displayedValues[3] }
        // Both the screen and the server must now hold the entry at index 3.
        assertEquals(wheel.displayedValues[3], hhmm(server.order(id)!!.endTime))
    }

    @Test
    fun noExtensionNearTheClosingTime() { // H15 rule
        driver("13611100107")
        val o = server.order(parked(10))!!
        // The space's closing minute is set to 10 minutes after the order's end, which is too
        // close to allow any extension. The tap must then show the refusal toast instead of the
        // picker.
        o.space.close = BackendServer.minuteOfDay(o.endTime) + 10
        val a = detail(o.orderId)
        waitUntil { a.orderDetailPresent!!.isGetEndTime() }
        click(a, R.id.tv_order_detail_cancel_btn)
        waitUntil { toast() == "无法续时，预留取车时间已接近车位关闭时间" }
    }

    @Test
    fun settleFromTheDetail() { // H16
        driver("13611100108")
        val id = parked(30)
        val a = detail(id)
        // For a parked order, this button settles: it bills the order (state 3), opens
        // ConfirmOrderActivity and finishes the detail screen.
        click(a, R.id.tv_order_detail_down_lock_btn)
        val bill = awaitStarted(ConfirmOrderActivity::class.java)
        assertTrue(a.isFinishing)
        assertEquals(3, server.order(id)!!.state)
        waitUntil { text(bill, R.id.tv_confirm_order_total_pay) == "5.00" }
    }

    @Test
    fun freeOrder() { // H16 code 15, H19
        driver("13611100109")
        val id = parked(0)
        val a = detail(id)
        // With zero parked minutes, settling takes the free-order path: state 0 and
        // FreeOrderResultActivity, whose button leads back to MainActivity.
        click(a, R.id.tv_order_detail_down_lock_btn)
        val free = awaitStarted(FreeOrderResultActivity::class.java)
        assertEquals(0, server.order(id)!!.state)
        click(free, R.id.tv_free_order_result)
        assertEquals(MainActivity::class.java.name, shadowOf(free).nextStartedActivity.component!!.className)
    }

    @Test
    fun dialogsTakeAConfirmSetBeforeTheyShow() { // the order detail's two dialogs
        // A bare Activity hosts both dialogs. Each gets its confirm handler before show, then is
        // clicked through the shared customer_confirm id and dismissed. A count of 2 proves that
        // each handler fired exactly once.
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        var taps = 0
        val service = CustomerServiceDialog(host).apply { setConfirmOnClick { taps++ } }
        val unlock = UnlockTipDialog(host).apply { setConfirmOnClick { taps++ } }
        for (d in listOf(service, unlock)) {
            d.show()
            d.findViewById<View>(R.id.customer_confirm).performClick()
            d.dismiss()
        }
        assertEquals(2, taps)
    }
}
