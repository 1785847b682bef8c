/*
 * Robolectric tests for the space-photo grid of AddPublishParkInfoActivity and its full-screen
 * viewer ParkInfoPicDetailActivity. Pictures are added by answering each content-picker request
 * the screen started with a content URI. Viewer results are handed back with receiveResult,
 * because under Robolectric a started activity is only recorded and never returns a result by
 * itself. In the grid, item view type 0 is a picture and 1 is the add tile, which stays last until
 * six pictures fill the grid.
 */
package com.jallaro.community.publish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.text
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.entity.ParkInfoPicURI
import com.jallaro.community.publish.PublishKit.launch
import com.jallaro.community.publish.PublishKit.row
import com.jallaro.community.view.activity.AddPublishParkInfoActivity
import com.jallaro.community.view.activity.ParkInfoPicDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** P8 add photos of the space (at most six), P9 view and delete them full screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class PublishPhotosTest {

    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_publish_park_info_pic)

    /** Answers the picker the screen opened last with picture [n]. */
    private fun pick(a: Activity, n: Int) {
        // This takes the most recent startActivityForResult request, so each pick answers the
        // picker that the last click opened; the call fails if no request is pending.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        assertEquals("image/*", req.intent.type)
        // The result carries only a content URI numbered n, so each n stands for a distinct
        // picture.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/$n")))
        // The helper waits until the last grid position is bound, so the next row lookup finds the
        // newly added tile.
        waitUntil { grid(a).findViewHolderForAdapterPosition(grid(a).adapter!!.itemCount - 1) != null }
    }

    /** The screen with [n] pictures picked through its own empty layout and add tile. */
    private fun withPictures(n: Int): Activity {
        val a = launch(AddPublishParkInfoActivity::class.java).get()
        // The first picture comes through the empty layout, which is visible only while no
        // pictures exist.
        TestSupport.click(a, R.id.rl_publish_park_info_pic_empty)
        pick(a, 1)
        for (i in 2..n) {
            // With i-1 pictures in the grid, the add tile sits right after them at index i-1; for
            // the third picture that is row 2.
            row(grid(a), i - 1).findViewById<View>(R.id.rl_add_park_info_item_view).performClick()
            pick(a, i)
        }
        return a
    }

    /** Opens picture [i] full screen; returns the detail screen and the request that opened it. */
    private fun open(a: Activity, i: Int): Pair<ParkInfoPicDetailActivity, Intent> {
        row(grid(a), i).findViewById<View>(R.id.iv_park_info_pic).performClick()
        // The same intent is kept twice over: it starts the viewer, and later it answers the grid
        // screen's request.
        val req = shadowOf(a).nextStartedActivityForResult.intent
        // The click only records the request, so the viewer is built by hand from that intent.
        return launch(ParkInfoPicDetailActivity::class.java, req).get() to req
    }

    private fun back(a: Activity, detail: ParkInfoPicDetailActivity, req: Intent) {
        // Pressing back in the viewer sets its result, and that code and intent are then delivered
        // to the grid screen as its answer.
        detail.onBackPressed()
        shadowOf(a).receiveResult(req, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        waitUntil { grid(a).findViewHolderForAdapterPosition(grid(a).adapter!!.itemCount - 1) != null }
    }

    /**
     * The view types of every grid position in order; for example, two pictures and the add tile
     * give [0, 0, 1].
     */
    private fun types(a: Activity) = (0 until grid(a).adapter!!.itemCount).map { grid(a).adapter!!.getItemViewType(it) }

    @Test
    fun p8_addPhotos() {
        val a = launch(AddPublishParkInfoActivity::class.java).get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_publish_park_info_pic_empty).visibility)
        val six = withPictures(6)
        assertEquals(listOf(0, 0, 0, 0, 0, 0), types(six))      // the sixth picture takes the add tile's place
        assertEquals(View.GONE, six.findViewById<View>(R.id.rl_publish_park_info_pic_empty).visibility)
        // Deleting one of six pictures leaves five, and that is below the limit.
        row(grid(six), 0).findViewById<View>(R.id.iv_park_info_pic_delete).performClick()
        waitUntil { types(six) == listOf(0, 0, 0, 0, 0, 1) }      // below six the add tile is back
    }

    @Test
    fun p9_viewAndDeletePhotos() {
        val a = withPictures(3)
        val (detail, req) = open(a, 1)
        val sent = req.getParcelableArrayListExtra<ParkInfoPicURI>("imageDta")!!
        assertEquals(listOf(0, 0, 0), sent.map { it.type })        // the add tile is not sent
        // The title reads position/count, so opening index 1 of three pictures shows 2/3.
        waitUntil { text(detail, R.id.tv_park_info_pic_detail_title) == "2/3" }
        TestSupport.click(detail, R.id.iv_park_info_pic_detail_delete)
        // After the second of three pictures is deleted, the viewer stays on position 2 of the two
        // that remain.
        waitUntil { text(detail, R.id.tv_park_info_pic_detail_title) == "2/2" }
        back(a, detail, req)
        // Two pictures came back, and the add tile follows them.
        assertEquals(listOf(0, 0, 1), types(a))
        // viewing without deleting gives the same pictures back
        val (again, req2) = open(a, 0)
        assertEquals("1/2", text(again, R.id.tv_park_info_pic_detail_title))
        back(a, again, req2)
        assertEquals(listOf(0, 0, 1), types(a))
        // deleting the only picture left closes the viewer with none
        val one = withPictures(1)
        val (last, req3) = open(one, 0)
        TestSupport.click(last, R.id.iv_park_info_pic_detail_delete)
        // With no picture left, the viewer finishes at once.
        assertTrue(last.isFinishing)
        // The finished viewer's result still has to be delivered by hand before the grid screen
        // can empty.
        shadowOf(one).receiveResult(req3, shadowOf(last).resultCode, shadowOf(last).resultIntent)
        waitUntil { one.findViewById<View>(R.id.rl_publish_park_info_pic_empty).visibility == View.VISIBLE }
    }

    @Test
    fun p8_recreatedScreenHoldsOneGrid() {
        val c = launch(AddPublishParkInfoActivity::class.java)
        // recreate() destroys the activity and builds it again, as on a configuration change.
        c.recreate()
        // After recreation the grid root must hold exactly one child, not a second grid added
        // beside the first.
        assertEquals(1, c.get().findViewById<ViewGroup>(R.id.fl_add_publish_park_info_pic_root).childCount)
    }

    @Test
    fun p9_viewerClosedWithoutAnswer() {
        val a = withPictures(1)
        row(grid(a), 0).findViewById<View>(R.id.iv_park_info_pic).performClick()
        // A cancelled answer with no data intent must leave the list exactly as it was.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(0, 1), types(a))                        // the picture and its add tile, as before
        row(grid(a), 0).findViewById<View>(R.id.iv_park_info_pic_delete).performClick()
        waitUntil { a.findViewById<View>(R.id.rl_publish_park_info_pic_empty).visibility == View.VISIBLE }
    }
}
