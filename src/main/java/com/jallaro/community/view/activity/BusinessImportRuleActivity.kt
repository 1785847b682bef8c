/*
 * Shows the import rules before the application form. Back leaves this screen. The submit button
 * opens BusinessImportActivity, which on success passes this class to
 * ActivityLiveManager.pullActivity.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallaro.community.R
import com.jallaro.community.widget.OnIntervalClickListener

class BusinessImportRuleActivity : BasicActivity() {

    private lateinit var backIv: ImageView
    private lateinit var submitTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_import_rule_layout)

        backIv = findViewById(R.id.iv_title_back)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
        submitTv = findViewById(R.id.tv_import_submit)
        submitTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Starts the form screen on top of this one without finishing it.
                BusinessImportActivity.startAction(this@BusinessImportRuleActivity)
            }

        })
    }

    companion object {
        /**
         * Bare intent with no extras; any Context may be passed.
         */
        fun startAction(context: Context) {
            val intent = Intent(context, BusinessImportRuleActivity::class.java)
            context.startActivity(intent)
        }
    }

}
