/*
 * Books parking spaces through SaveParkOrderActivity against the test backend. It covers reserving
 * at a car park and paying a deposit, scanning a lock code from the home map, picking a plate from
 * My cars, and the refusals for opening hours, no car, a held space and an unfinished order.
 * BookingKit sets up a driver whose default plate is PLATE and finds free spaces. book opens the
 * order screen for a park id with hours 00:00 to 23:59 unless overridden, and with 5f, the value
 * the pay-rule text is later checked against. No payment completes here, so each flow is checked
 * by the screen's message and by the order the backend stored.
 */
package com.jallaro.community.booking

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.client.android.CaptureActivity
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.toast
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.account.AccountKit
import com.jallaro.community.booking.BookingKit.PLATE
import com.jallaro.community.booking.BookingKit.driver
import com.jallaro.community.booking.BookingKit.freeSpace
import com.jallaro.community.booking.BookingKit.launch
import com.jallaro.community.booking.BookingKit.started
import com.jallaro.community.entity.requestentity.AddVehiclePlateReq
import com.jallaro.community.entity.requestentity.ScanOrderReq
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.MyCarActivity
import com.jallaro.community.view.activity.SaveParkActivity
import com.jallaro.community.view.activity.SaveParkOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** H6 reserve at a car park, H7 scan a lock and book, H8 choose the plate; the booking rules. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {

    @After fun closeScreens() = TestSupport.closeScreens()

    /**
     * The whole-day defaults mean only the opening-hours test can be refused for time.
     */
    private fun book(estateId: String, begin: String = "00:00", end: String = "23:59") =
        launch(SaveParkOrderActivity::class.java) { SaveParkOrderActivity.startAction(it, estateId, 5f, begin, end) }

    @Test
    fun reserveAtCarParkAndPayTheFreezeWithAlipay() { // H6
        driver("13611100001")
        val a = book(freeSpace().park.id)
        // The plate field showing PLATE marks that the screen has loaded the driver's car.
        waitUntil { text(a, R.id.tv_save_park_order_car_num) == PLATE }
        assertEquals(str(R.string.app_pay_rule, 5f), text(a, R.id.tv_save_park_order_pay_rule))
        click(a, R.id.rl_save_park_order_endTime)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        val wheel = TestSupport.find(picker, NumberPicker::class.java)!!
        // Selects index 3 on the end-time wheel and confirms; the screen must then show exactly
        // that wheel's displayed value at index 3.
        wheel.value = 3
        TestSupport.withText(picker, "确定")!!.performClick()
        val end = text(a, R.id.tv_save_park_order_endTime)
        assertEquals(wheel.displayedValues[3], end)

        click(a, R.id.rl_alipay_deposit)
        click(a, R.id.tv_save_park_order_save)
        // Alipay is not installed: payV2 answers 4000/5000, the screen says so and cancels the order
        waitUntil(30000) { toast() == str(R.string.save_park_order_failed_text) }
        // The driver's last order on the backend carries the plate and the chosen end time, which
        // is read back as HH:mm for the comparison.
        val order = server.orders.last { it.userId == server.user("13611100001")!!.id }
        assertEquals(PLATE, order.plate)
        assertEquals(end, BookingKit.hhmm(order.endTime))
        waitUntil { server.order(order.orderId)!!.state == 4 }
    }

    @Test
    fun scanALockQrCodeAndBookWithWeChat() { // H7
        driver("13611100002")
        val space = freeSpace()
        // Grants camera and the app's map permissions before the home screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, *Utils.aMapNeedPermissions)
        val main = TestSupport.kept(Robolectric.buildActivity(MainActivity::class.java).setup()).get()
        AccountKit.homeAnswered(main) // the scan button depends on the active-order answer
        click(main, R.id.ll_home_map_scan)
        // The scanner is started for a result. Its intent builds the capture screen, and the
        // result is handed back to main by hand with receiveResult, because Robolectric does not
        // pass results between activities on its own.
        val forResult = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).nextStartedActivity
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, forResult.intent).setup().get()
        // The capture stub takes the scanned text from a field; that text carries this space's
        // lock id.
        scanner.findViewById<android.widget.EditText>(R.id.stub_capture_code).setText("https://park.example/lock?lockId=${space.lockerIds}")
        click(scanner, R.id.stub_capture_confirm)
        shadowOf(main).receiveResult(forResult.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)

        // The booking screen opened from the scan shows the park's hours.
        val a = BookingKit.awaitStarted(SaveParkOrderActivity::class.java)
        assertEquals("00:00 ~ 23:59", text(a, R.id.tv_save_park_order_park_open_time))
        waitUntil { text(a, R.id.tv_save_park_order_car_num) == PLATE }
        click(a, R.id.tv_save_park_order_save) // WeChat is the default deposit way
        waitUntil { toast() == "版本过低或未安装微信" }
        val order = server.orders.last { it.userId == server.user("13611100002")!!.id }
        // The order is made for exactly the scanned space.
        assertEquals(space, order.space)
        assertEquals(-1, order.state) // no pay request was sent: the deposit stays unpaid
        assertEquals("", Utils.payOrderId)
    }

    @Test
    fun choosePlateInMyCars() { // H8
        driver("13611100003")
        // Adds a second plate through the API, so My cars lists two rows.
        HttpUtils.getRetrofit().addCarPlate(AddVehiclePlateReq("桂B66666", 0)).blockingFirst()
        val a = book(freeSpace().park.id)
        waitUntil { text(a, R.id.tv_save_park_order_car_num) == PLATE }
        click(a, R.id.rl_save_park_order_car_num)
        val cars = BookingKit.awaitStarted(MyCarActivity::class.java)
        val list = cars.findViewById<RecyclerView>(R.id.rlv_my_car_data_list)
        waitUntil { list.childCount == 2 }
        // Finds the row by its plate text, not by its position.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { text(it.findViewById(R.id.tv_my_car_info_car_num_item)) == "桂B66666" }
        row.findViewById<android.view.View>(R.id.rl_my_car_info_item_view).performClick()
        // Tapping the row sends that plate back to the booking screen and closes My cars.
        waitUntil { text(a, R.id.tv_save_park_order_car_num) == "桂B66666" }
        assertTrue(cars.isFinishing)
    }

    @Test
    fun openingHoursDecideWhetherBookingIsPossible() { // compareTime
        driver("13611100004")
        // With opening time an hour from now, the screen shows the not-open toast and finishes
        // right away. Closing time 20 minutes from now gives the near-close toast instead.
        val a = book("P01", begin = BookingKit.hhmm(System.currentTimeMillis() + 60 * BookingKit.MIN))
        assertEquals(str(R.string.app_park_no_open), toast())
        assertTrue(a.isFinishing)
        val b = book("P01", end = BookingKit.hhmm(System.currentTimeMillis() + 20 * BookingKit.MIN))
        assertEquals(str(R.string.app_park_near_close), toast())
        assertTrue(b.isFinishing)
    }

    @Test
    fun bookingNeedsACar() {
        driver("13611100005")
        val user = server.user("13611100005")!!
        // Removes every plate on the backend, so the screen has no car to preselect.
        user.plates.clear()
        val a = book(freeSpace().park.id)
        // Gives the screen 500 ms to load before saving.
        TestSupport.idleFor(500)
        click(a, R.id.tv_save_park_order_save)
        assertEquals(str(R.string.save_park_order_no_select_car), toast())
        // No order is created for this user.
        assertTrue(server.orders.none { it.userId == user.id })
    }

    @Test
    fun heldSpaceAndUnfinishedOrderAreRefused() { // code 17, a failed freeze request
        driver("13611100006")
        val space = freeSpace()
        val now = System.currentTimeMillis()
        // Creates an order on this space directly through the API and marks it paid, so the space
        // is already held before the screen opens.
        HttpUtils.getRetrofit().scanAliPayFreeze(ScanOrderReq(space.lockerIds, now + 45 * BookingKit.MIN, now + 15 * BookingKit.MIN, PLATE))
            .blockingFirst().data!!.orderId.let { server.markPaid(it) }
        // This startAction overload takes begin and end times, from today's start to 1439 minutes
        // later (23:59), followed by 5f and the lock id.
        val a = launch(SaveParkOrderActivity::class.java) {
            SaveParkOrderActivity.startAction(it, BookingKit.startOfToday(), BookingKit.startOfToday() + 1439 * BookingKit.MIN, 5f, space.lockerIds)
        }
        waitUntil { text(a, R.id.tv_save_park_order_car_num) == PLATE }
        click(a, R.id.tv_save_park_order_save)
        waitUntil { a.isFinishing }
        // Refused because the space is held: the screen finishes and opens SaveParkActivity for
        // the space's park id.
        assertEquals("该车位已被预留", toast())
        val park = shadowOf(a).nextStartedActivity
        assertEquals(SaveParkActivity::class.java.name, park.component!!.className)
        assertEquals(space.park.id, park.getStringExtra("poiId"))

        // Booking another free space is also refused, because this driver still has the first,
        // unfinished order; the server's message is shown.
        val b = book(freeSpace().park.id)
        waitUntil { text(b, R.id.tv_save_park_order_car_num) == PLATE }
        click(b, R.id.tv_save_park_order_save)
        waitUntil { toast() == "您有未完成的订单，请先完成" }
    }
}
