/*
 * Drives the refund flow under Robolectric against the stub backend. RecordsKit seeds a paid
 * order, the bill screen opens, and its refund row leads to ApplyRefundActivity. Photos arrive two
 * ways: a gallery pick answered with a file uri, and a camera capture whose output uri the test
 * writes into before returning RESULT_OK. The backend's refund record then holds both photos as
 * bytes. The @Before step empties FileProvider's cached roots, so each test's own files folder is
 * used.
 */
package com.jallaro.community.records

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ToggleButton
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.view.activity.ApplyRefundActivity
import com.jallaro.community.view.activity.ConfirmOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** H27: refund with a reason and photos from the gallery and the camera. */
@RunWith(RobolectricTestRunner::class)
class RefundTest {
    /**
     * A getter, so every use reads the current application's shadow. nextStartedActivity removes
     * what it returns, so each call yields the next intent the app started.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** FileProvider keeps the files folder it first met for good, but each test has its own. */
    @Before fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache")
        .run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }

    /** The refund row of a paid bill opens the refund screen. */
    private fun open(orderId: String): ApplyRefundActivity {
        // startAction runs from a plain host activity, and the bill is built from the intent it
        // sent, so the order id travels as the app packs it.
        val bill = RecordsKit.launch(ConfirmOrderActivity::class.java) { ConfirmOrderActivity.startAction(it, orderId) }.get()
        // The row is tapped only once it is shown, since visibility follows the loaded order.
        waitUntil { bill.findViewById<View>(R.id.ll_confirm_order_refund).visibility == View.VISIBLE }
        TestSupport.click(bill, R.id.ll_confirm_order_refund)
        // RecordsKit.next asserts the started intent targets ApplyRefundActivity before the screen
        // is built from it.
        return RecordsKit.launch(ApplyRefundActivity::class.java, RecordsKit.next(ApplyRefundActivity::class.java)).get()
    }

    /** Adds a gallery photo holding [text]. */
    private fun addGalleryPhoto(a: Activity, text: String) {
        // The !! fails the test at once if the gallery choice starts nothing.
        val pick = addPhoto(a, R.id.ll_refund_pic_type_system_image)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked "image" is a small text file in the cache dir, because only its bytes are
        // checked when they reach the backend.
        val picked = File(a.cacheDir, "picked.png").apply { writeText(text) }
        // Delivering RESULT_OK with the file uri as data answers that very intent, as the gallery
        // would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
    }

    /** Taps the add tile, then the dialog's [choice] row; returns the intent the app sent out, if any. */
    private fun addPhoto(a: Activity, choice: Int): Intent? {
        // The add tile is the last item of this list, so its position moves up by one with each
        // photo added.
        val rv = a.findViewById<RecyclerView>(R.id.tv_apply_refund_photo)
        waitUntil { rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1) != null }
        RecordsKit.clickIn(rv, rv.adapter!!.itemCount - 1, R.id.rl_refund_add_item_view)
        // The latest dialog is the choice sheet the add tile just opened; choice picks the gallery
        // or the camera row.
        RecordsKit.dialog().findViewById<View>(choice).performClick()
        TestSupport.idleFor(50)
        // This may be the picker or camera intent, a permission request intent when the camera is
        // not granted, or null.
        return app.nextStartedActivity
    }

    @Test
    fun refundWithReasonAndPhotos() {
        // Each test logs in a phone of its own, so refunds found by order id never mix between
        // tests.
        val order = RecordsKit.order(RecordsKit.user("13566000271"), 0, 20f, paid = true)
        val a = open(order.orderId)
        assertEquals("20.00", TestSupport.text(a, R.id.tv_cost))
        // The reason field starts filled with the preset error-pay text, and the counter shows 6
        // of 200 for it.
        assertEquals(str(R.string.records_apply_refund_reason_error_pay), TestSupport.text(a, R.id.et_apply_refund_reason))
        assertEquals("6/200", TestSupport.text(a, R.id.tv_apply_refund_text_num))

        addGalleryPhoto(a, "gallery photo")
        // camera: the app writes the photo through its FileProvider uri
        app.grantPermissions(Manifest.permission.CAMERA)
        val capture = addPhoto(a, R.id.ll_refund_pic_type_camera)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The app chose the output uri; writing bytes to it through the content resolver plays the
        // camera.
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        a.contentResolver.openOutputStream(out)!!.use { it.write("camera photo".toByteArray()) }
        // The camera returns no data, so the app must read the photo back from the uri it handed
        // out.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null)
        // Two photos plus the add tile give three items.
        assertEquals(3, a.findViewById<RecyclerView>(R.id.tv_apply_refund_photo).adapter!!.itemCount)

        a.findViewById<EditText>(R.id.et_apply_refund_reason).setText("车位被占用")
        TestSupport.click(a, R.id.tv_refund_apply)
        // Submitting goes through the backend first; the screen finishes only after that answer.
        waitUntil { a.isFinishing }
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast())
        val refund = server.refunds.first { it.orderId == order.orderId }
        assertEquals("车位被占用", refund.reason)
        // Compared as a set, because the upload order is not asserted.
        assertEquals(setOf("gallery photo", "camera photo"), refund.photos.map { String(it) }.toSet())
    }

    @Test
    fun cameraPhotoAfterTheScreenIsRecreated() { // the screen recreated while the camera is in front
        val order = RecordsKit.order(RecordsKit.user("13566000273"), 0, 20f, paid = true)
        // Opened straight through ApplyRefundActivity.startAction with the order id and amount,
        // skipping the bill screen.
        val c = RecordsKit.launch(ApplyRefundActivity::class.java) { ApplyRefundActivity.startAction(it, order.orderId, 20f) }
        app.grantPermissions(Manifest.permission.CAMERA)
        val capture = addPhoto(c.get(), R.id.ll_refund_pic_type_camera)!!
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        c.get().contentResolver.openOutputStream(out)!!.use { it.write("camera photo".toByteArray()) }
        c.recreate()
        // The result reaches the recreated instance, so this passes only if the pending output uri
        // outlived the recreate.
        shadowOf(c.get()).receiveResult(capture, Activity.RESULT_OK, null)
        TestSupport.click(c.get(), R.id.tv_refund_apply)
        waitUntil { c.get().isFinishing }
        // The only photo is the one written before the recreate.
        assertEquals(listOf("camera photo"), server.refunds.first { it.orderId == order.orderId }.photos.map { String(it) })
    }

    @Test
    fun refundChecksAsCoded() {
        val order = RecordsKit.order(RecordsKit.user("13566000272"), 0, 20f, paid = true)
        val a = open(order.orderId)
        val reason = a.findViewById<EditText>(R.id.et_apply_refund_reason)
        val toggle = a.findViewById<ToggleButton>(R.id.tb_refund_error_pay)
        // the toggle fills only an empty reason and never clears it
        TestSupport.click(a, R.id.rl_refund_reason_error_pay)
        // Tapping the row while the reason is filled leaves the toggle unchecked and the text
        // untouched.
        assertEquals(false, toggle.isChecked)
        assertEquals(str(R.string.records_apply_refund_reason_error_pay), reason.text.toString())
        reason.setText("")
        toggle.performClick()
        // Tapping the toggle with an empty field puts the preset reason back.
        assertEquals(str(R.string.records_apply_refund_reason_error_pay), reason.text.toString())

        // no photo: refused in the app
        TestSupport.click(a, R.id.tv_refund_apply)
        // With a reason present but no photo, the toast names the missing image.
        assertEquals(str(R.string.apply_refund_error_no_image_text), ShadowToast.getTextOfLatestToast())
        // camera permission asked for and denied: no camera
        app.denyPermissions(Manifest.permission.CAMERA)
        // The permission is denied, so the camera row only sends the system's permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", addPhoto(a, R.id.ll_refund_pic_type_camera)?.action)
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The request is answered with DENIED, after which the camera must not start, so no intent
        // is queued.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(app.nextStartedActivity)
        // a blank reason: refused by the backend, the screen stays
        addGalleryPhoto(a, "photo")
        // A single space gets past the app's own check, so the request goes out.
        reason.setText(" ")
        TestSupport.idleFor(600) // a user's next tap on the same button
        TestSupport.click(a, R.id.tv_refund_apply)
        // This toast comes from the backend's answer, so it is awaited rather than read at once.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请填写退款原因" }
        assertFalse(a.isFinishing)
        // The refused request left no refund for this order.
        assertTrue(server.refunds.none { it.orderId == order.orderId })
    }
}
