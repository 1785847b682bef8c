/*
 * Stand-in for the zxing scanner activity com.google.zxing.client.android.CaptureActivity (it reads
 * QR codes with the camera, a device). Here the code is typed in: confirm returns RESULT_OK with the
 * text as extra "scan_result", as the scanner does with what it read; Back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.jallaro.community.R

class CaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stub_capture)
        val code = findViewById<EditText>(R.id.stub_capture_code)
        findViewById<android.view.View>(R.id.stub_capture_confirm).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("scan_result", code.text.toString()))
            finish()
        }
    }
}
