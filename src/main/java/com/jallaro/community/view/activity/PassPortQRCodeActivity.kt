/*
 * Shows a parking pass: a QR code image plus the plate number, park name, start time and end time.
 * startAction packs the four strings into the intent under fixed keys, and onCreate reads them
 * back by the same keys into text views. The QR content comes from a string resource, not from the
 * extras. The image is drawn only after layout, once the view's pixel size is known.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.widget.OnIntervalClickListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

class PassPortQRCodeActivity : BasicActivity() {

    companion object {

        /**
         * @param parkNameStr 停车场名称
         */
        fun startAction(
            context: Context,
            startTimeStr: String,
            endTimeStr: String,
            parkNameStr: String,
            plateStr: String
        ) {
            val intent = Intent(context, PassPortQRCodeActivity::class.java)
            intent.putExtra("qr_code_plate", plateStr)
            intent.putExtra("qr_code_start_time", startTimeStr)
            intent.putExtra("qr_code_end_time", endTimeStr)
            intent.putExtra("qr_code_park_name", parkNameStr)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_passport_qr_layout)
        // The QR payload is a fixed string resource, so the code does not change with the extras
        // passed in.
        val qrContent = resources.getString(R.string.save_park_order_tip_detail_text)
        createQRCodeImage(qrContent)
        findViewById<ImageView>(R.id.iv_my_passport_back).setOnClickListener(object :
            OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })

        // An extra that is missing comes back null, and that text view is left empty.
        val plateStr = intent.getStringExtra("qr_code_plate")
        val startTimeStr = intent.getStringExtra("qr_code_start_time")
        val endTimeStr = intent.getStringExtra("qr_code_end_time")
        val parkNameStr = intent.getStringExtra("qr_code_park_name")

        findViewById<TextView>(R.id.tv_my_passport_car_num).text = plateStr
        findViewById<TextView>(R.id.tv_my_passport_park_name).text = parkNameStr
        findViewById<TextView>(R.id.tv_my_passport_park_start_time).text = startTimeStr
        findViewById<TextView>(R.id.tv_my_passport_park_end_time).text = endTimeStr
    }

    /**
     * 生成二维码
     * @param testStr 二维码里面携带的内容
     */
    private fun createQRCodeImage(testStr: String) {
        val qrIv = findViewById<ImageView>(R.id.iv_my_passport_qr)
        // post defers the work until after layout; before that, width and height are 0 and the
        // encoder would be asked for a zero-sized image.
        qrIv.post {
            val w = qrIv.width
            val h = qrIv.height
            Log.d("createQRCodeImage", "w:$w   h:$h")
            // Sets UTF-8 so that non-ASCII characters in the content are encoded correctly.
            val hints = Hashtable<EncodeHintType, String>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // The matrix is sized to the view's width and height, so each matrix cell maps to
            // exactly one bitmap pixel.
            val bitMatrix = QRCodeWriter().encode(testStr, BarcodeFormat.QR_CODE, w, h, hints)
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    if (bitMatrix[x, y]) {
                        // Row-major index: pixel (x, y) sits at y * w + x, so with w = 300 the
                        // pixel (5, 2) is at 605. Set modules become opaque black and all others
                        // opaque white.
                        pixels[y * w + x] = 0xff000000.toInt()
                    } else {
                        pixels[y * w + x] = 0xffffffff.toInt()
                    }
                }
            }
            val bitMap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // A stride of w matches the row layout used to fill the pixel array.
            bitMap.setPixels(pixels, 0, w, 0, 0, w, h)
            qrIv.setImageBitmap(bitMap)
        }
    }
}
