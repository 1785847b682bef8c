/*
 * Robolectric tests for the owner's side of parking spaces: the list in MyParkManageActivity, the
 * open toggle, editing rent hours and weekdays, lowering the owner's lock, and each row's state
 * label. Every test seeds a stub BackendServer through RecordsKit with a user and that user's
 * spaces, launches a screen and waits for its list. The asserts read both the views and the
 * server's Space objects, which the app's requests change. A child screen is launched by hand from
 * the intent returned by next, and its result goes back to the parent through receiveResult. A
 * Space stores open and close as minutes after midnight, and its weekdays as numbers 1 to 7.
 */
package com.jallaro.community.records

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.records.RecordsKit.clickIn
import com.jallaro.community.records.RecordsKit.next
import com.jallaro.community.records.RecordsKit.pick
import com.jallaro.community.records.RecordsKit.rowText
import com.jallaro.community.records.RecordsKit.space
import com.jallaro.community.view.activity.DownLockActivity
import com.jallaro.community.view.activity.EditParkOpenStateActivity
import com.jallaro.community.view.activity.MyParkManageActivity
import com.jallaro.community.view.activity.RepeatDateCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.Space
import java.time.Duration
import java.util.Calendar

/** P13-P17: my spaces, open/close, rent time, weekdays, lowering my own lock. */
@RunWith(RobolectricTestRunner::class)
class MyParksTest {

    /** My spaces screen of [phone] with its spaces made by [spaces]; waits for [rows] rows. */
    private fun open(phone: String, rows: Int, spaces: (Int) -> Unit): MyParkManageActivity {
        // The seeding lambda gets the id that RecordsKit.user returns for the phone, so the spaces
        // exist on the server before the screen asks for them.
        spaces(RecordsKit.user(phone))
        val a = RecordsKit.launch(MyParkManageActivity::class.java).get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_my_park_manage_list)
        // This waits for a row count, not for bound holders; with rows = 0 it can be true at once,
        // so callers then wait on something else.
        waitUntil { rv.adapter!!.itemCount == rows }
        return a
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_my_park_manage_list)

    private fun toggle(a: Activity, i: Int) = RecordsKit.row(list(a), i).findViewById<ToggleButton>(R.id.tb_my_manage_park_item_open)

    @Test
    fun mySpacesList() {
        lateinit var s: Space
        val a = open("13566000131", 2) { uid ->
            s = space(uid, 1).apply { placeRent = 36.5f }
            // openState 1 means closed, as the second row's label and its unchecked toggle show.
            space(uid, 2).openState = 1
        }
        val rv = list(a)
        assertEquals(str(R.string.my_park_manage_published_text, 2), TestSupport.text(a, R.id.tv_my_park_manage_published_text))
        assertEquals(RecordsKit.park.name, rowText(rv, 0, R.id.tv_my_park_manage_item_park_name))
        assertEquals(str(R.string.my_park_manage_state_free_text), rowText(rv, 0, R.id.tv_my_park_manage_item_park_state))
        assertEquals(str(R.string.my_park_manage_total_income_text, 36.5f), rowText(rv, 0, R.id.tv_my_park_manage_item_park_total_income))
        assertEquals(str(R.string.my_park_manage_price, 5f, 15), rowText(rv, 0, R.id.tv_my_manage_park_item_price))
        // Characters 4 to 7 of the lock number are masked, because replaceRange's end index 8 is
        // exclusive.
        assertEquals(s.lockerIds.replaceRange(4, 8, "****"), rowText(rv, 0, R.id.tv_my_manage_park_item_lock_num))
        // A space with no hours set is open all day, from 00:00 to 23:59, on every weekday.
        assertEquals("00:00~23:59", rowText(rv, 0, R.id.tv_my_manage_park_item_repeat_time))
        assertEquals(str(R.string.my_park_repeat_every_day), rowText(rv, 0, R.id.tv_my_manage_park_item_repeat_date))
        assertTrue(toggle(a, 0).isChecked)
        assertEquals(str(R.string.my_park_manage_state_close_text), rowText(rv, 1, R.id.tv_my_park_manage_item_park_state))
        assertFalse(toggle(a, 1).isChecked)

        // no spaces: the publish prompt
        val empty = open("13566000132", 0) {}
        // The label is filled only after the load finishes, so it is waited on rather than read
        // once.
        waitUntil { TestSupport.text(empty, R.id.tv_my_park_manage_published_text) == str(R.string.publish_park_publish_process) }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.tv_my_park_manage_publish).visibility)
    }

    @Test
    fun toggleClosesAndOpensSpace() {
        lateinit var s: Space
        val a = open("13566000141", 1) { s = space(it, 1) }
        // The click flips a checked toggle, and the app turns that flip into a close request to
        // the server.
        toggle(a, 0).performClick()
        waitUntil { rowText(list(a), 0, R.id.tv_my_park_manage_item_park_state) == str(R.string.my_park_manage_state_close_text) }
        // On the server the space now has openState 1, meaning closed.
        assertEquals(1, s.openState)
        toggle(a, 0).performClick()
        // Both the server state and the row label are waited on, because the reply arrives
        // asynchronously.
        waitUntil { s.openState == 0 && rowText(list(a), 0, R.id.tv_my_park_manage_item_park_state) == str(R.string.my_park_manage_state_free_text) }
    }

    @Test
    fun editRentTimeAndWeekdays() {
        lateinit var s: Space
        val a = open("13566000151", 1) { s = space(it, 1) }
        clickIn(list(a), 0, R.id.rl_my_manage_park_item_rent_time)
        // The rent-time row starts EditParkOpenStateActivity; next returns that start intent so
        // the screen can be launched from it.
        val e = RecordsKit.launch(EditParkOpenStateActivity::class.java, next(EditParkOpenStateActivity::class.java)).get()
        assertEquals("00:00", TestSupport.text(e, R.id.tv_edit_open_state_start_time))

        TestSupport.click(e, R.id.rl_edit_open_state_start_time)
        // pick answers the time dialog that the click just opened.
        pick("08:00")
        TestSupport.click(e, R.id.rl_edit_open_state_end_time)
        pick("09:00")
        assertEquals("08:00", TestSupport.text(e, R.id.tv_edit_open_state_start_time))
        assertEquals("09:00", TestSupport.text(e, R.id.tv_edit_open_state_end_time))

        // P16: weekdays; Sat and Sun switched off
        TestSupport.click(e, R.id.rl_edit_open_state_repeat)
        val ask = next(RepeatDateCheckActivity::class.java)
        val r = RecordsKit.launch(RepeatDateCheckActivity::class.java, ask).get()
        assertTrue(r.findViewById<ToggleButton>(R.id.tb_sun).isChecked)
        TestSupport.click(r, R.id.rl_repeat_sat)
        TestSupport.click(r, R.id.rl_repeat_sun)
        // Back returns the chosen weekdays as the screen's result, and RESULT_OK is checked before
        // that result is passed on.
        r.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(r).resultCode)
        // The result is delivered to the edit screen under the same intent that started the
        // weekday screen.
        shadowOf(e).receiveResult(ask, Activity.RESULT_OK, shadowOf(r).resultIntent)
        // The label keeps the five remaining weekdays in order, separated by spaces.
        assertEquals("周一 周二 周三 周四 周五", TestSupport.text(e, R.id.tv_edit_open_state_repeat))

        TestSupport.click(e, R.id.tv_edit_open_state_save)
        waitUntil { e.isFinishing }
        // 08:00 is stored as 480 and 09:00 as 540.
        assertEquals(listOf(8 * 60, 9 * 60), listOf(s.open, s.close))
        // Weekdays count from Monday as 1, so removing Saturday and Sunday removes 6 and 7.
        assertEquals(listOf(1, 2, 3, 4, 5), s.rentalCycle)
    }

    @Test
    fun downMyLockThenRetryCountdown() {
        lateinit var s: Space
        val a = open("13566000171", 1) { s = space(it, 1) }
        clickIn(list(a), 0, R.id.rl_my_park_manage_down_lock)
        val d = RecordsKit.launch(DownLockActivity::class.java, next(DownLockActivity::class.java)).get()
        TestSupport.click(d, R.id.tv_down_my_park_lock_action)
        // The success toast appears only after the server replies, so the test waits for it.
        waitUntil { ShadowToast.getTextOfLatestToast() == str(R.string.app_action_success) }
        // The server logged a lock command for this space's lock id.
        assertTrue(server.lockCommands.any { it.lockerId == s.lockerIds })
        // A 30-second retry countdown starts, and the action button is disabled while it runs.
        assertEquals(str(R.string.my_park_manage_down_my_park_lock_retry_tip_text, 30), TestSupport.text(d, R.id.tv_retry_tip))
        assertFalse(d.findViewById<View>(R.id.tv_down_my_park_lock_action).isEnabled)

        // Advancing the main looper 31 seconds, one past the countdown, runs every pending tick,
        // so the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(d.findViewById<View>(R.id.tv_down_my_park_lock_action).isEnabled)
        assertEquals(View.INVISIBLE, d.findViewById<View>(R.id.tv_retry_tip).visibility)
    }

    @Test
    fun rowStatesAndOpenTimeEdges() {
        val now = Calendar.getInstance()
        // Minutes since midnight right now; for example, 14:05 gives 845.
        val minute = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
        // Outside minutes 1 to 1430 the test is skipped, not failed; at minute 0, space 2's close
        // time of minute - 1 would be negative.
        assumeTrue(minute in 1..1430)
        // Today's weekday in the server's 1-to-7 numbering, used below to leave today out of space
        // 3's days.
        val today = BackendServer.weekday(now.timeInMillis)
        val a = open("13566000181", 4) { uid ->
            space(uid, 1).open = minute                                                 // opens this minute
            space(uid, 2).close = minute - 1                                            // closed a minute ago
            space(uid, 3).rentalCycle = (1..7).filter { it != today }.toMutableList()   // not on today
            RecordsKit.order(uid, 2, space = space(uid, 4))                             // a car in
        }
        val free = str(R.string.my_park_manage_state_free_text)
        val out = str(R.string.my_park_manage_state_out_open_time_text)
        // Rows follow the seeding order: the space opening this minute is free, the two closed
        // ones show out of open time, and the one with a car is busy.
        assertEquals(listOf(free, out, out, str(R.string.my_park_manage_state_busy_text)),
            (0..3).map { rowText(list(a), it, R.id.tv_my_park_manage_item_park_state) })
        // A busy space hides its toggle and disables its rent-time row.
        assertEquals(View.INVISIBLE, toggle(a, 3).visibility)
        assertFalse(RecordsKit.row(list(a), 3).findViewById<View>(R.id.rl_my_manage_park_item_rent_time).isEnabled)
    }

    @Test
    fun weekdayCodesRoundTrip() {
        // The launch lambda builds the start intent from a weekday string, here Monday and Sunday.
        val r = RecordsKit.launch(RepeatDateCheckActivity::class.java) { RepeatDateCheckActivity.actionStart(it, "周一 周日") }.get()
        val days = listOf(R.id.tb_mon, R.id.tb_tue, R.id.tb_wed, R.id.tb_thur, R.id.tb_fri, R.id.tb_sat, R.id.tb_sun)
        // The toggles are read from Monday to Sunday, so only the first and the last are checked.
        assertEquals(listOf(true, false, false, false, false, false, true), days.map { r.findViewById<ToggleButton>(it).isChecked })
        r.onBackPressed()
        // Pressing back returns the same string under my_park_repeat, showing that the weekday
        // codes survive the round trip.
        assertEquals("周一 周日", shadowOf(r).resultIntent.getStringExtra("my_park_repeat"))
    }

    @Test
    fun rentTimeRules() {
        val e = RecordsKit.launch(EditParkOpenStateActivity::class.java) {
            EditParkOpenStateActivity.actionStart(it, "08:00", "09:00", "每天", "REC-none")
        }.get()
        // The times are saved exactly as given, and the No Change toast is read at once, with no
        // wait.
        TestSupport.click(e, R.id.tv_edit_open_state_save)
        assertEquals("No Change", ShadowToast.getTextOfLatestToast())
        // a start whose +30 min passes the end pushes the end; the end wheel starts at start + 30
        TestSupport.click(e, R.id.rl_edit_open_state_start_time)
        // 08:50 + 30 min is 09:20, which is past the 09:00 end, so the end moves to 09:20.
        pick("08:50")
        assertEquals("09:20", TestSupport.text(e, R.id.tv_edit_open_state_end_time))
        TestSupport.click(e, R.id.rl_edit_open_state_end_time)
        // The end dialog's first choice is start + 30, so no end earlier than 09:20 can be picked.
        assertEquals("09:20", TestSupport.find(RecordsKit.dialog().window!!.decorView, NumberPicker::class.java)!!.displayedValues[0])
    }

    @Test
    fun lastSpaceGoneShowsPublishPrompt() {
        val s = space(RecordsKit.user("13566000191"), 1)
        val c = RecordsKit.launch(MyParkManageActivity::class.java)
        waitUntil { list(c.get()).adapter!!.itemCount == 1 }
        // The server's list is changed under its lock, because the stub backend is read from
        // another thread.
        synchronized(server) { server.spaces.remove(s) }
        c.pause().resume()                                      // back on the screen: it reloads
        waitUntil { TestSupport.text(c.get(), R.id.tv_my_park_manage_published_text) == str(R.string.publish_park_publish_process) }
        // The publish layout takes the place of the now empty list.
        assertEquals(View.VISIBLE, c.get().findViewById<View>(R.id.rl_my_park_manage_park_publish_layout).visibility)
    }

    @Test
    fun saveAnsweredAfterLeaving() {
        val s = space(RecordsKit.user("13566000192"), 1)
        val e = RecordsKit.launch(EditParkOpenStateActivity::class.java) {
            EditParkOpenStateActivity.actionStart(it, "00:00", "23:59", "每天", s.placeId)
        }
        TestSupport.click(e.get(), R.id.rl_edit_open_state_start_time)
        pick("08:00")
        // crashes collects the throwables raised while its block runs, and that collection must
        // stay empty.
        assertEquals(emptyList<Throwable>(), TestSupport.crashes {
            synchronized(server) {                              // the backend answers once the user has left
                TestSupport.click(e.get(), R.id.tv_edit_open_state_save)
                // Closing inside the lock destroys the screen before the server can send its
                // reply.
                e.close()
            }
            // The test waits for the save to reach the server, then idles so the late reply is
            // delivered to the destroyed screen.
            waitUntil { s.open == 8 * 60 }
            TestSupport.idleFor(200)
        })
    }
}
