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
import com.jallaro.community.view.activity.PassPortQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H28: the entry pass drawn as a QR code. */
@RunWith(RobolectricTestRunner::class)
class PassportTest {
    @Test
    fun passShowsDetailsAndQrCode() {
        val a = RecordsKit.launch(PassPortQRCodeActivity::class.java) {
            PassPortQRCodeActivity.startAction(it, "08:00", "10:30", "记录测试小区", "桂A12345")
        }.get()
        assertEquals("桂A12345", TestSupport.text(a, R.id.tv_my_passport_car_num))
        assertEquals("记录测试小区", TestSupport.text(a, R.id.tv_my_passport_park_name))
        assertEquals("08:00", TestSupport.text(a, R.id.tv_my_passport_park_start_time))
        assertEquals("10:30", TestSupport.text(a, R.id.tv_my_passport_park_end_time))

        val qr = a.findViewById<ImageView>(R.id.iv_my_passport_qr)
        TestSupport.waitUntil { qr.drawable is BitmapDrawable }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        assertEquals(str(R.string.save_park_order_tip_detail_text), text)
    }
}
