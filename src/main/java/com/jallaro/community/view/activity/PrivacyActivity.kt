/*
 * Shows one of two HTML pages bundled in the app's assets in a WebView, picked by the integer
 * extra "rule_type" that startAction puts on the launch intent. Type 0 loads the privacy page with
 * the privacy-policy title, and any other value loads the service agreement with its title. The
 * back icon closes the screen through an interval-click listener.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.widget.OnIntervalClickListener

/**
 * 软件协议界面
 */

class PrivacyActivity : BasicActivity() {

    private val privacyUrl = "file:///android_asset/privacy.html"
    private var type: Int = 0
    private val serviceUrl = "file:///android_asset/service.html"

    private lateinit var wv: WebView
    private lateinit var backIv: ImageView
    private lateinit var titleTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_layout)
        wv = findViewById(R.id.wv_privacy)
        backIv = findViewById(R.id.iv_back)
        titleTv = findViewById(R.id.tv_title)
        wv.settings.apply {
            loadWithOverviewMode = true
            setSupportZoom(true)
        }
        backIv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
        val url = run {
            // getIntExtra falls back to 0 when the extra is absent, so a launch without it shows
            // the privacy page.
            type = intent.getIntExtra("rule_type", 0)
            when (type) {
                0 -> {
                    titleTv.text = "隐私政策"
                    privacyUrl
                }
                else -> {
                    titleTv.text = "服务协议"
                    serviceUrl
                }
            }
        }
        wv.loadUrl(url)
    }

    companion object {
        /**
         * The type is stored under "rule_type": 0 selects the privacy page and any other number
         * selects the service agreement.
         */
        fun startAction(context: Context, type: Int) {
            val intent = Intent(context, PrivacyActivity::class.java).apply {
                putExtra("rule_type", type)
            }
            context.startActivity(intent)
        }
    }
}
