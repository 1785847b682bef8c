/*
 * Edits a parking place's open hours and repeat days. Four intent extras fill the text views,
 * which are then edited through time pickers and a separate repeat-day screen. Saving sends the
 * values to the presenter only if they differ from the values first filled in. Every clickable row
 * goes through intervalClickAction, which picks the action by comparing the clicked view with each
 * synthetic view reference. The texts on screen are the working state: the String fields keep the
 * original values for the change check, and placeId names the record.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.jallaro.community.R
import com.jallaro.community.entity.requestentity.ParkOpenTimeAndDateReq
import com.jallaro.community.interfaces.present.EditParkOpenStateActivityPresent
import com.jallaro.community.interfaces.view.activity.EditParkOpenStateActivityView
import com.jallaro.community.present.activity.EditParkOpenStateActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.OnIntervalClickListener
import kotlinx.android.synthetic.main.activity_edit_park_open_state_layout.*

class EditParkOpenStateActivity : BasicActivity(), EditParkOpenStateActivityView {

    // Original value from the launching intent; it stays unchanged so that saving can tell whether
    // anything was edited.
    private var startTimeStr: String? = null

    private var endTimeStr: String? = null

    private var repeatDateStr: String? = null

    // Required at save time, where it is unwrapped with !!.
    private var placeId:String? = null

    private var editParkOpenStateActivityPresent: EditParkOpenStateActivityPresent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_park_open_state_layout)
        startTimeStr = intent.getStringExtra("my_park_start_time")
        endTimeStr = intent.getStringExtra("my_park_end_time")
        repeatDateStr = intent.getStringExtra("my_park_repeat")
        placeId = intent.getStringExtra("my_park_place_id")
        // init only reads the fields and wires listeners, so it can run before the presenter
        // exists; the presenter is first used from a save click.
        init()
        editParkOpenStateActivityPresent = EditParkOpenStateActivityPresentImpl(this, this)
        //把presenter传递给BasicActivity
        setBasePresent(editParkOpenStateActivityPresent)
    }

    private fun init() {
        tv_edit_open_state_start_time.text = startTimeStr
        tv_edit_open_state_end_time.text = endTimeStr
        tv_edit_open_state_repeat.text = repeatDateStr
        rl_edit_open_state_start_time.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                intervalClickAction(view)
            }
        })
        rl_edit_open_state_end_time.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                intervalClickAction(view)
            }
        })
        rl_edit_open_state_repeat.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                intervalClickAction(view)
            }
        })
        tv_edit_open_state_save.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                intervalClickAction(view)
            }
        })
        iv_edit_open_state_back.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    // Dispatch is by reference equality on the view; a view not listed here, including null, does
    // nothing.
    private fun intervalClickAction(v:View?) {
        when(v){
            rl_edit_open_state_start_time->{
                // When hourMinStrCompare ranks hourMinStrPlusMin(picked time, 30) above the
                // current end text, that value replaces the end text; otherwise the end text is
                // kept.
                val timePicker = Utils.getOptionsPicker(endTime ="23:29", context = this@EditParkOpenStateActivity, listener = object : Utils.TimePickerListener{
                    override fun pickTime(timeStr: String) {
                        tv_edit_open_state_start_time.text = timeStr
                        val nowEndStr = Utils.hourMinStrPlusMin(timeStr, 30)
                        if(Utils.hourMinStrCompare(nowEndStr, tv_edit_open_state_end_time.text.toString())>0) {
                            tv_edit_open_state_end_time.text = nowEndStr
                        }
                    }
                })
                timePicker.show()
            }
            rl_edit_open_state_end_time->{
                // The end picker's startTime is worked out from the start text shown at click
                // time, so it follows any start time picked earlier on this screen.
                val timePicker = Utils.getOptionsPicker(startTime = Utils.hourMinStrPlusMin(tv_edit_open_state_start_time.text.toString(),30), context = this@EditParkOpenStateActivity, listener = object : Utils.TimePickerListener{
                    override fun pickTime(timeStr: String) {
                        tv_edit_open_state_end_time.text = timeStr
                    }
                })
                timePicker.show()
            }
            rl_edit_open_state_repeat->{
                // The chosen days come back through onActivityResult, which fills the repeat text.
                RepeatDateCheckActivity.actionStart(this@EditParkOpenStateActivity, tv_edit_open_state_repeat.text.toString())
            }
            tv_edit_open_state_save->{
                val nStartTimeStr = tv_edit_open_state_start_time.text.toString()
                val nEndTimeStr = tv_edit_open_state_end_time.text.toString()
                val nRepeatStr = tv_edit_open_state_repeat.text.toString()
                // A missing extra leaves its field null, and the view text turned into a String is
                // never null, so that comparison counts as a change.
                if(nStartTimeStr!=startTimeStr||nEndTimeStr!=endTimeStr||nRepeatStr!=repeatDateStr) {
                    // Times and the repeat label are converted by Utils from the displayed
                    // strings, so the request carries what is on screen.
                    val parkOpenTimeAndDateReq = ParkOpenTimeAndDateReq().apply {
                        beginDate = Utils.minHourStr2Milliseconds(nStartTimeStr)
                        endDate = Utils.minHourStr2Milliseconds(nEndTimeStr)
                        rentalCycle = Utils.repeatDateStr2ArrayInt(this@EditParkOpenStateActivity, nRepeatStr)
                        // Throws NullPointerException if the activity was started without
                        // "my_park_place_id".
                        placeId = this@EditParkOpenStateActivity.placeId!!
                    }
                    editParkOpenStateActivityPresent?.updateParkOpenTimeAndDate(parkOpenTimeAndDateReq)
                }else{
                    showToast(this@EditParkOpenStateActivity, "No Change")
                }
            }
        }
    }

    // Only request code 0 with RESULT_OK is handled; cancelled or other results leave the repeat
    // text as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("EditParkOpenStateA","onActivityResult:requestCode:"+requestCode+"   resultCode:"+resultCode+"   data:"+data)
        when(requestCode){
            0 -> {
                when(resultCode) {
                    RESULT_OK -> {
                        // If data is null, the safe call yields null and the repeat text is
                        // cleared.
                        tv_edit_open_state_repeat.text = data?.getStringExtra("my_park_repeat")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * All four arguments are non-null Strings, so an activity started here gets every extra
         * that onCreate reads.
         */
        fun actionStart(context: Context, startTimeStr:String, endTimeStr:String, repeatDateStr:String, placeIdStr:String) {
            // The extra keys must match the ones read in onCreate.
            val intent = Intent(context, EditParkOpenStateActivity::class.java).apply {
                putExtra("my_park_start_time", startTimeStr)
                putExtra("my_park_end_time", endTimeStr)
                putExtra("my_park_repeat", repeatDateStr)
                putExtra("my_park_place_id", placeIdStr)
            }
            context.startActivity(intent)
        }
    }
}
