/*
 * Exercises the car plate screens against the stub backend. Plates are added straight to the
 * user's backend record, MyCarActivity is opened, and its list is read as visible texts.
 * Swipe-menu items are clicked directly to set a default or delete, and the backend's plate
 * statuses are checked after each click. Picking a car posts a CarNumberInfo on the EventBus
 * default bus to a registered Booking subscriber. Adding a car types on the plate keyboard the
 * screen adds to its content view, checking when save is enabled for ordinary and new-energy
 * plates.
 */
package com.jallaro.community.wallet

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.view.activity.AddCarActivity
import com.jallaro.community.view.activity.MyCarActivity
import com.jallaro.community.wallet.WalletKit.follow
import com.jallaro.community.wallet.WalletKit.launch
import com.jallaro.community.wallet.WalletKit.rows
import com.jallaro.community.TestSupport.withText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Plate

/** P24 my cars, P25 set default, P26 delete, P27 pick a car for a booking, P28 add a car. */
@RunWith(RobolectricTestRunner::class)
class CarsTest {

    /** Logs [phone] in with the given plates (plate to status, 1 = default) and opens my cars. */
    private fun myCars(phone: String, vararg plates: Pair<String, Int>): Pair<MyCarActivity, RecyclerView> {
        TestSupport.login(phone)
        val u = server.user(phone)!!
        // Plate ids start at 9000 and follow the argument order; the last field is always 0 here.
        plates.forEachIndexed { i, (p, status) -> u.plates.add(Plate(9000 + i, u.id, p, status, 0)) }
        val a = launch(MyCarActivity::class.java).get()
        val rv = a.findViewById<RecyclerView>(R.id.rlv_my_car_data_list)
        // The list is ready once it has one child per seeded plate, which also means every row is
        // laid out.
        waitUntil { rv.childCount == plates.size }
        return a to rv
    }

    /** Car numbers as listed, with "默认" after the default one (the swipe menus dropped). */
    private fun cars(rv: RecyclerView) = rows(rv).map { it.drop(2).joinToString(" ") }

    /**
     * Clicks a swipe-menu item of a laid-out row directly, without a swipe gesture.
     */
    private fun menu(rv: RecyclerView, row: Int, id: Int) = rv.getChildAt(row).findViewById<View>(id).performClick()

    @Test
    fun p24_p25_p26_listSetDefaultDelete() {
        val phone = "13900000241"
        val (_, rv) = myCars(phone, "京A11111" to 0, "京B22222" to 1)
        // The default plate is listed first even though it was seeded second.
        assertEquals(listOf("京B22222 默认", "京A11111"), cars(rv))
        // Row 1 is the plate that is not the default; making it default moves it to the top.
        menu(rv, 1, R.id.tv_my_car_info_slide_menu_set_default)
        waitUntil { cars(rv) == listOf("京A11111 默认", "京B22222") }
        // The backend keeps its own order, so the first seeded plate now has status 1.
        assertEquals(listOf(1, 0), server.user(phone)!!.plates.map { it.status })
        // After the reorder, row 1 is the old default, and that is the one deleted.
        menu(rv, 1, R.id.tv_my_car_info_slide_menu_delete)
        waitUntil { cars(rv) == listOf("京A11111 默认") }
        menu(rv, 0, R.id.tv_my_car_info_slide_menu_delete)
        waitUntil { rv.childCount == 0 }
        assertTrue(server.user(phone)!!.plates.isEmpty())
    }

    /**
     * A subscriber that keeps the last CarNumberInfo posted on the bus.
     */
    class Booking {
        var car: CarNumberInfo? = null
        @Subscribe fun onCar(c: CarNumberInfo) { car = c }
    }

    @Test
    fun p27_pickACarForABooking() {
        val (a, rv) = myCars("13900000271", "京C33333" to 1)
        val booking = Booking().also { EventBus.getDefault().register(it) }
        try {
            rv.getChildAt(0).findViewById<View>(R.id.rl_my_car_info_item_view).performClick()
            // A plain @Subscribe runs on the posting thread, so the car is set by the time
            // performClick returns.
            assertEquals("京C33333", booking.car?.carNum)
            assertTrue(a.isFinishing)
        } finally {
            // Unregistered in finally, so a failed assert leaves no subscriber on the shared
            // default bus.
            EventBus.getDefault().unregister(booking)
        }
    }

    /** Presses key [k] of the plate keyboard (the last view added to the screen's content). */
    private fun key(a: Activity, k: String) {
        val content = a.findViewById<android.view.ViewGroup>(android.R.id.content)
        // The keyboard is the last child of the content frame; searching only there keeps the
        // plate boxes' texts out of the match.
        withText(content.getChildAt(content.childCount - 1), k)!!.performClick()
        waitUntil { true }
    }

    private fun saveOn(a: Activity) = a.findViewById<TextView>(R.id.tv_add_car_num_save).isEnabled

    @Test
    fun p28_addACar() {
        val phone = "13900000281"
        TestSupport.login(phone)
        val c = launch(MyCarActivity::class.java)
        val cars = c.get()
        click(cars, R.id.tv_my_car_add_car)
        val add = follow(cars, AddCarActivity::class.java).get()
        assertFalse(saveOn(add))
        "12345".forEach { key(add, it.toString()) }
        assertTrue(saveOn(add))
        assertNull(withText(add.window.decorView, "删除"))
        // The default toggle makes the saved plate's status 1.
        click(add, R.id.tb_enter_car_num_default)
        click(add, R.id.tv_add_car_num_save)
        waitUntil { add.isFinishing }
        assertEquals(TestSupport.str(R.string.network_set_success), TestSupport.toast())
        val p = server.user(phone)!!.plates.single()
        assertEquals(listOf("京A12345", 1, 0), listOf(p.plate, p.status, p.newEnergy))
        // Pausing and resuming the list screen brings the new plate into its list.
        c.pause().resume()
        val rv = cars.findViewById<RecyclerView>(R.id.rlv_my_car_data_list)
        waitUntil { rv.childCount == 1 && cars(rv) == listOf("京A12345 默认") }
    }

    @Test
    fun newEnergyPlateNeedsEightCharactersAndDeletingDisablesSave() {
        val phone = "13900000291"
        TestSupport.login(phone)
        val add = launch(AddCarActivity::class.java).get()
        // New-energy mode needs eight characters, so save stays off after five keys and turns on
        // with the sixth.
        click(add, R.id.iv_enter_car_num_new_energy_check)
        "D1234".forEach { key(add, it.toString()) }
        assertFalse(saveOn(add))
        key(add, "5")
        assertTrue(saveOn(add))
        // Selecting the eighth box and then deleting empties it, which turns save off again.
        add.findViewById<android.view.ViewGroup>(R.id.inv_enter_car_num).getChildAt(7).performClick()
        key(add, "删除")
        assertFalse(saveOn(add))
        key(add, "6")
        click(add, R.id.tv_add_car_num_save)
        waitUntil { add.isFinishing }
        val p = server.user(phone)!!.plates.single()
        // The replaced last character and new-energy flag 1 reach the backend.
        assertEquals("京AD12346" to 1, p.plate to p.newEnergy)
    }
}
