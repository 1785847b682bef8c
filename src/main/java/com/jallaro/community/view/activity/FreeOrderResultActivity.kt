/*
 * Shows the result screen for a free order, which leads only to MainActivity: both the result
 * button and the back key call MainActivity.startAction.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jallaro.community.R
import com.jallaro.community.widget.OnIntervalClickListener
import kotlinx.android.synthetic.main.activity_free_result_layout.*

class FreeOrderResultActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_result_layout)
        tv_free_order_result.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                MainActivity.startAction(this@FreeOrderResultActivity)
            }
        })
    }

    // super is not called, so the back key does not finish this activity; it opens MainActivity
    // instead.
    override fun onBackPressed() {
        MainActivity.startAction(this@FreeOrderResultActivity)
    }


    companion object {
        /**
         * No extras are added, since this screen reads nothing from its intent.
         */
        fun startAction(context: Context) {
            val intent = Intent(context, FreeOrderResultActivity::class.java)
            context.startActivity(intent)
        }
    }
}
