/*
 * Lets the user choose days of the week for a repeat schedule and hands the choice back to the
 * caller. Utils.repeatDateStr2ArrayInt turns the incoming "my_park_repeat" string into respType
 * codes, and each code that matches a day checks that day's ToggleButton. A tap on a day's row
 * flips its toggle in onClick. On back, either the system back or the back icon, onBackPressed
 * reads the seven toggles from Monday to Sunday and turns the checked codes back into a string
 * with Utils.getParkOpenStateRepeatStr. It returns that string under the same key with RESULT_OK
 * before the screen finishes.
 */
package com.jallaro.community.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton
import com.jallaro.community.R
import com.jallaro.community.enums.Enums
import com.jallaro.community.utils.Utils

class RepeatDateCheckActivity : BasicActivity(), View.OnClickListener {

    /**
     * onBackPressed fills this with the respType codes of the checked days, in Monday-to-Sunday
     * order.
     */
    private val repeatList = mutableListOf<Int>()
    private lateinit var repeatStr: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repeat_check_layout)
        // The !! throws if the extra is missing, so every launch has to supply it, as actionStart
        // does.
        repeatStr = intent.getStringExtra("my_park_repeat")!!
        init()
    }


    private fun init() {
        // Codes that match no day fall through the when untouched, and a repeated code just checks
        // the same toggle again. For example, a string that parses to the MON and FRI codes checks
        // tb_mon and tb_fri and leaves the other five as the layout sets them.
        val repeatArsArray = Utils.repeatDateStr2ArrayInt(this, repeatStr)
        for (i in repeatArsArray) {
            when (i) {
                Enums.MyParkOpenDate.MON.respType -> findViewById<ToggleButton>(R.id.tb_mon).apply { isChecked = true }
                Enums.MyParkOpenDate.TUE.respType -> findViewById<ToggleButton>(R.id.tb_tue).apply { isChecked = true }
                Enums.MyParkOpenDate.WED.respType -> findViewById<ToggleButton>(R.id.tb_wed).apply { isChecked = true }
                Enums.MyParkOpenDate.THUR.respType -> findViewById<ToggleButton>(R.id.tb_thur).apply { isChecked = true }
                Enums.MyParkOpenDate.FRI.respType -> findViewById<ToggleButton>(R.id.tb_fri).apply { isChecked = true }
                Enums.MyParkOpenDate.SAT.respType -> findViewById<ToggleButton>(R.id.tb_sat).apply { isChecked = true }
                Enums.MyParkOpenDate.SUN.respType -> findViewById<ToggleButton>(R.id.tb_sun).apply { isChecked = true }
            }
        }
        // Clicks are taken on the seven row layouts and routed to onClick, which flips the toggle
        // inside the row.
        findViewById<RelativeLayout>(R.id.rl_repeat_mon).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        findViewById<RelativeLayout>(R.id.rl_repeat_tue).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        findViewById<RelativeLayout>(R.id.rl_repeat_wed).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        findViewById<RelativeLayout>(R.id.rl_repeat_thur).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        findViewById<RelativeLayout>(R.id.rl_repeat_fri).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        findViewById<RelativeLayout>(R.id.rl_repeat_sat).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        findViewById<RelativeLayout>(R.id.rl_repeat_sun).apply { this.setOnClickListener(this@RepeatDateCheckActivity) }
        // The icon goes through the overridden onBackPressed, so the result is set the same way as
        // with the system back action.
        findViewById<ImageView>(R.id.iv_repeat_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@RepeatDateCheckActivity.onBackPressed()
            }
        })
    }

    companion object {
        /**
         * The context is cast to Activity, so a non-Activity context throws ClassCastException.
         * The caller gets the chosen string in its onActivityResult with request code 0.
         */
        fun actionStart(context: Context, repeatStr: String) {
            val intent = Intent(context, RepeatDateCheckActivity::class.java).apply {
                putExtra("my_park_repeat", repeatStr)
            }
            (context as Activity).startActivityForResult(intent, 0)
        }
    }

    override fun onBackPressed() {
        // Each checked toggle adds its day's code in a fixed order, so the returned string follows
        // the week and not the order of the taps.
        findViewById<ToggleButton>(R.id.tb_mon).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.MON.respType) }
        findViewById<ToggleButton>(R.id.tb_tue).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.TUE.respType) }
        findViewById<ToggleButton>(R.id.tb_wed).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.WED.respType) }
        findViewById<ToggleButton>(R.id.tb_thur).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.THUR.respType) }
        findViewById<ToggleButton>(R.id.tb_fri).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.FRI.respType) }
        findViewById<ToggleButton>(R.id.tb_sat).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.SAT.respType) }
        findViewById<ToggleButton>(R.id.tb_sun).apply { if (this.isChecked) repeatList.add(Enums.MyParkOpenDate.SUN.respType) }
        // setResult has to run before super.onBackPressed, because the default back action
        // finishes the activity and the result must already be set by then.
        Intent().apply {
            putExtra("my_park_repeat", Utils.getParkOpenStateRepeatStr(repeatList, this@RepeatDateCheckActivity))
            setResult(RESULT_OK, this)
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // The when compares v with each row layout, so a view that is not one of the seven rows
        // does nothing.
        when (v) {
            findViewById<RelativeLayout>(R.id.rl_repeat_mon) -> {
                // The inner findViewById returns this same toggle, so the assignment just flips
                // its checked state.
                findViewById<ToggleButton>(R.id.tb_mon).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_mon).isChecked
                }
            }
            findViewById<RelativeLayout>(R.id.rl_repeat_tue) -> {
                findViewById<ToggleButton>(R.id.tb_tue).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_tue).isChecked
                }
            }
            findViewById<RelativeLayout>(R.id.rl_repeat_wed) -> {
                findViewById<ToggleButton>(R.id.tb_wed).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_wed).isChecked
                }
            }
            findViewById<RelativeLayout>(R.id.rl_repeat_thur) -> {
                findViewById<ToggleButton>(R.id.tb_thur).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_thur).isChecked
                }
            }
            findViewById<RelativeLayout>(R.id.rl_repeat_fri) -> {
                findViewById<ToggleButton>(R.id.tb_fri).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_fri).isChecked
                }
            }
            findViewById<RelativeLayout>(R.id.rl_repeat_sat) -> {
                findViewById<ToggleButton>(R.id.tb_sat).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_sat).isChecked
                }
            }
            findViewById<RelativeLayout>(R.id.rl_repeat_sun) -> {
                findViewById<ToggleButton>(R.id.tb_sun).apply {
                    this.isChecked = !this@RepeatDateCheckActivity.findViewById<ToggleButton>(R.id.tb_sun).isChecked
                }
            }
        }
    }
}
