/*
 * Covers the Publish tab's list of the user's applications and the separate records screen, on a
 * tall 360 by 1400 dp screen. Applications are filed through PublishKit.user and reviewed directly
 * on the server before or while a screen shows them. The tests then wait until the asynchronous
 * answer has laid out rows and read the row texts. Actions on a row (cancel with a confirmation
 * dialog, delete, re-apply) are checked both on the screen and in the server's records. Two tests
 * check that an answer arriving after the screen closes throws nothing.
 */
package com.jallaro.community.publish

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.account.AccountKit
import com.jallaro.community.publish.PublishKit.launch
import com.jallaro.community.publish.PublishKit.next
import com.jallaro.community.publish.PublishKit.row
import com.jallaro.community.publish.PublishKit.rowText
import com.jallaro.community.publish.PublishKit.user
import com.jallaro.community.view.activity.ApplyPublishActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.view.activity.PublishRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** P1 my applications on the Publish tab, P2 cancel, P3 delete, P4 re-apply, P5 process page, P18 records screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class PublishListTest {

    /**
     * Closes the kept screens after each test.
     */
    @After fun closeScreens() = TestSupport.closeScreens()

    /** MainActivity with the Publish tab selected. */
    private fun publishTab(): MainActivity = publishTabController().get()

    /**
     * The controller is kept so closeScreens can close it. Tab index 1 is selected on the main tab
     * layout before the activity is returned.
     */
    private fun publishTabController() = TestSupport.kept(launch(MainActivity::class.java)).also {
        it.get().findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        AccountKit.homeAnswered(it.get())
    }

    private fun list(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.rv_publish_park_my_park)

    private fun shown(a: android.app.Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun p1_publishTabListsMyApplications() {
        val phone = "13900000701"
        // One application exists before the tab opens, so the first answer already has a row.
        user(phone, "南山区粤海街道")
        val main = publishTabController()
        val a = main.get()
        waitUntil { list(a).findViewHolderForAdapterPosition(0) != null }  // the first answer (an empty one would look like the layout's defaults)
        // A second application is filed and the first is rejected, with a remark, only after the
        // list was first shown. That way only a reload can show the new state.
        val ids = user(phone, "南山区西丽街道")
        server.reviewPublish(ids[0], false, "车位照片不清晰")
        // Pausing and resuming the activity sends the list request again.
        main.pause().resume()
        waitUntil { list(a).adapter!!.itemCount == 2 && list(a).findViewHolderForAdapterPosition(1) != null }
        // With rows in the list, the refresh layout is shown and the empty-state publish layout is
        // hidden.
        assertTrue(shown(a, R.id.srl_publish_refresh) && !shown(a, R.id.rl_publish_park_publish_layout))
        val rv = list(a)
        // newest first: the pending one, then the rejected one with the reviewer's remark
        assertEquals(str(R.string.publish_park_item_park_review_state_application_submitted),
            rowText(rv, 0, R.id.tv_my_publish_park_item_review_state))
        assertEquals(str(R.string.review_state_test_application_submit), rowText(rv, 0, R.id.tv_my_publish_park_item_review_state_tip))
        assertEquals(str(R.string.publish_park_item_park_cancel_publish), rowText(rv, 0, R.id.tv_my_publish_park_item_action))
        assertEquals("南山区西丽街道", rowText(rv, 0, R.id.tv_my_publish_park_item_park_area))
        assertEquals(phone, rowText(rv, 0, R.id.tv_my_publish_park_item_connect_phone_num))
        assertEquals(str(R.string.publish_park_item_park_review_state_review_no_passed),
            rowText(rv, 1, R.id.tv_my_publish_park_item_review_state))
        assertEquals("车位照片不清晰", rowText(rv, 1, R.id.tv_my_publish_park_item_review_state_tip))
        assertEquals(str(R.string.publish_park_item_park_re_publish), rowText(rv, 1, R.id.tv_my_publish_park_item_action))
        // The time text has a four-digit year, a one- or two-digit month and day, then hours and
        // minutes.
        assertTrue(rowText(rv, 1, R.id.tv_my_publish_park_item_time).matches(Regex("\\d{4}-\\d{1,2}-\\d{1,2} \\d\\d:\\d\\d")))
    }

    @Test
    fun p2_cancelPendingApplication() {
        val id = user("13900000702", "福田区香蜜湖街道")[0]
        val a = publishTab()
        waitUntil { list(a).findViewHolderForAdapterPosition(0) != null }
        // Cancel first asks for confirmation, so the dialog's confirm button has to be clicked to
        // send the request.
        row(list(a), 0).findViewById<View>(R.id.tv_my_publish_park_item_action).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_save_park_cancel_confirm_btn).performClick()
        // releaseState 3 on the server goes together with the row's cancelled label. The test
        // waits for both, so the row has been redrawn from the reload.
        waitUntil { server.applications.first { it.id == id }.releaseState == 3 &&
            rowText(list(a), 0, R.id.tv_my_publish_park_item_review_state) == str(R.string.publish_park_item_park_cancel) }
        assertTrue(!dialog.isShowing)
        // A cancelled application offers the delete button.
        assertEquals(View.VISIBLE, row(list(a), 0).findViewById<View>(R.id.tv_my_publish_park_item_delete).visibility)
    }

    @Test
    fun p3_deleteRejectedApplication() {
        val id = user("13900000703", "宝安区新安街道")[0]
        // The application is rejected without a remark, so its row shows the delete button.
        server.reviewPublish(id, false)
        val a = publishTab()
        waitUntil { list(a).findViewHolderForAdapterPosition(0) != null }
        row(list(a), 0).findViewById<View>(R.id.tv_my_publish_park_item_delete).performClick()
        // no confirmation; the emptied list brings back the banner and the publish button
        waitUntil { server.applications.first { it.id == id }.deleted && shown(a, R.id.rl_publish_park_publish_layout) }
    }

    @Test
    fun p4_reapplyFromOldApplication() {
        val phone = "13900000704"
        // The old application was filed by PublishKit.user with the contact name 张三, which the new
        // form must carry over.
        val id = user(phone, "龙岗区坂田街道")[0]
        server.reviewPublish(id, false)
        val a = publishTab()
        waitUntil { list(a).findViewHolderForAdapterPosition(0) != null }
        row(list(a), 0).findViewById<View>(R.id.tv_my_publish_park_item_action).performClick()
        // Re-apply starts the form from the main activity; next checks the intent's class before
        // the form is built from it.
        val form = launch(ApplyPublishActivity::class.java, next(a, ApplyPublishActivity::class.java)).get()
        assertEquals("张三", TestSupport.text(form, R.id.et_apply_publish_connect_name))
        assertEquals(phone, TestSupport.text(form, R.id.et_apply_publish_connect_phone))
    }

    @Test
    fun p5_publishProcessPage() {
        TestSupport.login("13900000705")
        val a = publishTab()
        // The process page opens inside the same activity, so the test waits for its back view to
        // appear in the view tree.
        TestSupport.click(a, R.id.tv_publish_park_process)
        waitUntil { a.findViewById<View>(R.id.iv_publish_process_back) != null }
        assertTrue(PublishKit.texts(a.window.decorView).contains(str(R.string.publish_process_step_one)))
        TestSupport.click(a, R.id.iv_publish_process_back)
        // Going back removes the process page's views and shows the empty-state publish layout
        // again.
        waitUntil { a.findViewById<View>(R.id.iv_publish_process_back) == null }
        assertTrue(shown(a, R.id.rl_publish_park_publish_layout))
    }

    @Test
    fun p18_publishRecordsScreen() {
        val ids = user("13900000718", "罗湖区东门街道", "罗湖区笋岗街道")
        // ids[1] is approved and ids[0] rejected. With the newest first, row 0 is the approved
        // ids[1] and row 1 is the rejected ids[0].
        server.reviewPublish(ids[1], true)
        server.reviewPublish(ids[0], false)
        val a = PublishKit.started(PublishRecordActivity::class.java) { PublishRecordActivity.startAction(it) }.get()
        waitUntil { list(a).findViewHolderForAdapterPosition(1) != null }
        assertEquals(str(R.string.publish_park_item_park_review_state_review_passed),
            rowText(list(a), 0, R.id.tv_my_publish_park_item_review_state))
        // An approved application keeps its action view laid out but invisible.
        assertEquals(View.INVISIBLE, row(list(a), 0).findViewById<View>(R.id.tv_my_publish_park_item_action).visibility)
        row(list(a), 1).findViewById<View>(R.id.tv_my_publish_park_item_delete).performClick()
        // Deleting row 1 removes ids[0]: the list drops to one row and the server marks it
        // deleted.
        waitUntil { list(a).adapter!!.itemCount == 1 && server.applications.first { it.id == ids[0] }.deleted }
    }

    @Test
    fun p2_cancelAnsweredAfterLeaving() {
        val id = user("13900000719", "福田区莲花街道")[0]
        val main = publishTabController()
        waitUntil { list(main.get()).findViewHolderForAdapterPosition(0) != null }
        row(list(main.get()), 0).findViewById<View>(R.id.tv_my_publish_park_item_action).performClick()
        assertEquals(emptyList<Throwable>(), TestSupport.crashes {
            synchronized(server) {                              // the backend answers once the user has left
                // The confirm click and the closing of the main activity both happen while the
                // server's monitor is held.
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save_park_cancel_confirm_btn).performClick()
                main.close()
            }
            // The cancel still reaches the server after the screen is gone. The extra 200 ms lets
            // the late answer be handled inside the crashes block.
            waitUntil { server.applications.first { it.id == id }.releaseState == 3 }
            TestSupport.idleFor(200)
        })
    }

    @Test
    fun p18_refreshEndsWithTheAnswer() {
        val phone = "13900000720"
        user(phone, "罗湖区黄贝街道")
        val c = TestSupport.kept(PublishKit.started(PublishRecordActivity::class.java) { PublishRecordActivity.startAction(it) })
        val a = c.get()
        waitUntil { list(a).findViewHolderForAdapterPosition(0) != null }
        // A second application is filed while the screen is open, so only a reload can show two
        // rows.
        user(phone, "罗湖区翠竹街道")
        val srl = a.findViewById<SwipeRefreshLayout>(R.id.srl_publish_refresh)
        PublishKit.pullDown(srl)
        // The pull gesture alone is enough to put the layout into its refreshing state.
        assertTrue(srl.isRefreshing)
        // the pull's own reload starts when its spinner animation has been drawn, which no frame does
        // here; coming back to the screen sends the same request
        c.pause().resume()
        // The reload has to bring both rows and also end the refreshing state.
        waitUntil { list(a).adapter!!.itemCount == 2 && !srl.isRefreshing }
    }
}
