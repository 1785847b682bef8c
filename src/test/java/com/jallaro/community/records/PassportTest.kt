/*
 * One Robolectric test that follows an order's detail screen to its entry pass in
 * PassPortQRCodeActivity. It checks the car number, the park name, and the order's begin and end
 * times shown as HH:mm. It then reads the QR image's pixels and decodes them with ZXing, so the
 * check covers the encoded content rather than the bitmap itself.
 */
package com.jallaro.community.records

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.str
import com.jallaro.community.view.activity.OrderDetailActivity
import com.jallaro.community.view.activity.PassPortQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer.Companion.MIN

/** H28: the entry pass drawn as a QR code. */
@RunWith(RobolectricTestRunner::class)
class PassportTest {
    @Test
    fun passShowsDetailsAndQrCode() {
        // the pass row of an order's detail opens the pass
        val o = RecordsKit.order(RecordsKit.user("13566000281"), 1).apply { endTime += 60 * MIN }
        val detail = RecordsKit.launch(OrderDetailActivity::class.java) { OrderDetailActivity.startAction(it, o.orderId) }.get()
        // The car number appears only after the detail has loaded, so the test waits for it before
        // clicking.
        TestSupport.waitUntil { TestSupport.text(detail, R.id.tv_order_detail_car_num) == "桂A12345" }
        TestSupport.click(detail, R.id.rl_order_detail_park_passport)
        val a = RecordsKit.launch(PassPortQRCodeActivity::class.java, RecordsKit.next(PassPortQRCodeActivity::class.java)).get()
        assertEquals("桂A12345", TestSupport.text(a, R.id.tv_my_passport_car_num))
        assertEquals("记录测试小区", TestSupport.text(a, R.id.tv_my_passport_park_name))
        assertEquals(String.format("%tH:%<tM", o.beginTime), TestSupport.text(a, R.id.tv_my_passport_park_start_time))
        assertEquals(String.format("%tH:%<tM", o.endTime), TestSupport.text(a, R.id.tv_my_passport_park_end_time))

        val qr = a.findViewById<ImageView>(R.id.iv_my_passport_qr)
        // The code is drawn after the screen appears, so the test waits until the image holds a
        // bitmap.
        TestSupport.waitUntil { qr.drawable is BitmapDrawable }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB ints row by row, which is the form RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // HybridBinarizer turns luminance into black and white, and decode throws if it finds no
        // QR code.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        assertEquals(str(R.string.save_park_order_tip_detail_text), text)
    }
}
