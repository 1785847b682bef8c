/*
 * Robolectric tests for MyParkRecordHistoryActivity: which orders become records, the bar for the
 * open order, deleting through the swipe menu, and where each row's taps lead. Orders are seeded
 * on a stub server through RecordsKit.order with a state and a cost. State 0 is a paid record, 2
 * is a car still parked, and 3 is billed but unpaid, which appears both in the list and in the
 * active-order bar. Each test waits for the rows and the bar to be bound before clicking, and
 * checks the server's order objects after each change.
 */
package com.jallaro.community.records

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.records.RecordsKit.clickIn
import com.jallaro.community.records.RecordsKit.next
import com.jallaro.community.records.RecordsKit.order
import com.jallaro.community.records.RecordsKit.rowText
import com.jallaro.community.view.activity.ConfirmOrderActivity
import com.jallaro.community.view.activity.MyParkRecordHistoryActivity
import com.jallaro.community.view.activity.SaveParkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** H23-H25: parking records, deleting a record, the record actions. */
@RunWith(RobolectricTestRunner::class)
class ParkRecordsTest {

    @Test
    fun recordsListAndActiveOrderBar() {
        val uid = RecordsKit.user("13566000231")
        val done = order(uid, 0, 12.5f)
        order(uid, 2)                       // car in: not a record
        val unpaid = order(uid, 3, 8f)      // billed, not paid: a record and the active order
        val a = RecordsKit.launch(MyParkRecordHistoryActivity::class.java) { MyParkRecordHistoryActivity.startAction(it) }.get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_park_history)
        // This gives two records, the unpaid one and the finished one, while the car-in order is
        // left out.
        waitUntil { rv.adapter!!.itemCount == 2 && a.findViewById<View>(R.id.ll_parking_order).visibility == View.VISIBLE }
        // A count of two does not mean both holders are bound, so the test also waits for row 1.
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null }

        // The unpaid order, seeded last, is row 0, and its cost is shown with two decimals, so 8
        // reads as ¥8.00.
        assertEquals("¥8.00", rowText(rv, 0, R.id.tv_cost))
        assertEquals(str(R.string.my_park_history_no_pay_tip_text), rowText(rv, 0, R.id.tv_order_state))
        assertEquals(str(R.string.my_park_history_pay_now_text), rowText(rv, 0, R.id.tv_item_action))
        assertEquals("¥12.50", rowText(rv, 1, R.id.tv_cost))
        assertEquals(str(R.string.my_park_history_park_again_text), rowText(rv, 1, R.id.tv_item_action))
        assertEquals(RecordsKit.park.district + RecordsKit.park.address, rowText(rv, 1, R.id.tv_park_address))
        // The row's time ends with begin~end in hours and minutes; %<t reuses the previous
        // argument, so each time is passed only once.
        assertTrue(rowText(rv, 1, R.id.tv_park_time).endsWith(
            String.format("%tH:%<tM~%tH:%<tM", done.beginTime, done.endTime)))
        // the active bar shows the unpaid order
        assertEquals(String.format("%tH:%<tM~%tH:%<tM", unpaid.beginTime, unpaid.endTime), TestSupport.text(a, R.id.tv_park_time))
        // The price line is built from the rate 5 through app_pay_rule.
        assertEquals(str(R.string.app_pay_rule, 5f), TestSupport.text(a, R.id.tv_price))
        assertEquals(RecordsKit.park.name + RecordsKit.park.district + RecordsKit.park.address, TestSupport.text(a, R.id.tv_address))
    }

    @Test
    fun swipeMenuDeletesRecord() {
        val uid = RecordsKit.user("13566000241")
        val done = order(uid, 0, 3f)
        val unpaid = order(uid, 3, 8f)
        val a = RecordsKit.launch(MyParkRecordHistoryActivity::class.java) { MyParkRecordHistoryActivity.startAction(it) }.get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_park_history)
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null && a.findViewById<View>(R.id.ll_parking_order).visibility == View.VISIBLE }

        // an unpaid record is refused
        clickIn(rv, 0, R.id.tv_history_item_menu_item_delete)
        // Deleting first asks for confirmation in a dialog.
        assertEquals(str(R.string.my_park_history_delete_tip_text), TestSupport.text(RecordsKit.dialog().findViewById(R.id.customer_content)))
        RecordsKit.dialog().findViewById<View>(R.id.customer_confirm).performClick()
        // Confirming the delete of an unpaid record is refused with a toast, and the server keeps
        // the order.
        assertEquals(str(R.string.my_park_history_delete_error_no_pay_text), ShadowToast.getTextOfLatestToast())
        assertFalse(unpaid.deleted)

        RecordsKit.swipeLeft(rv, 1)                                   // the row slides open: its menu shows
        val menu = RecordsKit.row(rv, 1).findViewById<View>(R.id.tv_history_item_menu_item_delete)
        val at = IntArray(2).also { menu.getLocationInWindow(it) }
        // Once the row is open, the menu must lie within the list's width.
        assertTrue(at[0] >= 0 && at[0] + menu.width <= rv.width)
        menu.performClick()
        RecordsKit.dialog().findViewById<View>(R.id.customer_confirm).performClick()
        // Only the unpaid record remains.
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertTrue(done.deleted)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_history_order_title).visibility)
    }

    @Test
    fun recordActionsRouteAsCoded() {
        val uid = RecordsKit.user("13566000251")
        val done = order(uid, 0, 3f)
        val unpaid = order(uid, 3, 8f)
        val c = RecordsKit.launch(MyParkRecordHistoryActivity::class.java) { MyParkRecordHistoryActivity.startAction(it) }
        val a = c.get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_park_history)
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null && a.findViewById<View>(R.id.ll_parking_order).visibility == View.VISIBLE }

        clickIn(rv, 1, R.id.rl_item_park_history_item_content)       // tap a record: its bill
        // The bill screen receives the order id under park_order_id.
        assertEquals(done.orderId, next(ConfirmOrderActivity::class.java).getStringExtra("park_order_id"))
        clickIn(rv, 0, R.id.tv_item_action)                           // "pay now"
        assertEquals(unpaid.orderId, next(ConfirmOrderActivity::class.java).getStringExtra("park_order_id"))
        clickIn(rv, 1, R.id.tv_item_action)                           // "park again" while an order is open
        // While an unpaid order exists, park again is refused with a toast.
        assertEquals(str(R.string.my_park_history_save_error_no_pay_text), ShadowToast.getTextOfLatestToast())

        unpaid.state = 0                                              // paid meanwhile
        // Pausing and resuming brings the screen back, and it reloads from the server.
        c.pause().resume()
        // With no unpaid order left, the active bar is hidden.
        waitUntil { a.findViewById<View>(R.id.ll_parking_order).visibility == View.GONE }
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null }
        clickIn(rv, 1, R.id.tv_item_action)
        // Park again now opens SaveParkActivity and passes the park's id as poiId.
        assertEquals(RecordsKit.park.id, next(SaveParkActivity::class.java).getStringExtra("poiId"))
    }
}
