/*
 * Runs the screen that lowers one lock. The lock id arrives as an intent extra, and a click asks
 * the presenter to lower the lock, then starts a 30-step countdown that keeps the action button
 * disabled. The countdown lives in downLockRetryTime and moves forward through mHandler messages
 * with what 1. Each one is handled in callBack, which shows the current value and reposts the
 * message one second later until the value reaches 0.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import com.jallaro.community.R
import com.jallaro.community.interfaces.present.DownLockActivityPresent
import com.jallaro.community.interfaces.view.activity.DownLockActivityView
import com.jallaro.community.present.activity.DownLockActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener
import kotlinx.android.synthetic.main.activity_down_my_park_lock_layout.*

class DownLockActivity : BasicActivity(), DownLockActivityView {

    // This is null when the activity was started without the "my_park_down_lock" extra, and it is
    // passed to downLock as it is.
    private var lockId: String? = null

    private var downLockActivityPresent: DownLockActivityPresent? = null

    // Seconds left before another attempt is allowed; 0 means the screen is idle and the button is
    // enabled.
    private var downLockRetryTime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_down_my_park_lock_layout)
        lockId = intent.getStringExtra("my_park_down_lock")
        downLockActivityPresent = DownLockActivityPresentImpl(this, this)
        setBasePresent(downLockActivityPresent)
        init()
    }

    private fun init() {
        // With the count at 0, this enables the button, hides the tip and drops any queued
        // countdown messages.
        updateTimeTip(downLockRetryTime)
        tv_retry_tip.visibility = View.INVISIBLE
        tv_down_my_park_lock_action.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                downLockActivityPresent?.downLock(lockId)
                // The count is set before the first message goes out, so callBack shows 30 at
                // once, then 29 a second later, and so on down to 0.
                downLockRetryTime = 30
                startCount(downLockRetryTime, 1)
            }
        })
        iv_back.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    override fun callBack(msg: Message) {
        super.callBack(msg)
        when(msg.what) {
            1->{
                updateTimeTip(downLockRetryTime)
                // Example: at 1 the tip shows 1, the field drops to 0 and one more message is
                // queued; that message shows 0, enables the button again and posts nothing
                // further.
                if(downLockRetryTime> 0) {
                    downLockRetryTime--
                    val callbackMessage = mHandler.obtainMessage(msg.what)
                    callbackMessage.arg1 = downLockRetryTime
                    mHandler.sendMessageDelayed(callbackMessage, 1000)
                }
            }
        }
    }

    // Any nonzero time shows the formatted tip and disables the button; 0 hides the tip and
    // cancels pending what-1 messages.
    private fun updateTimeTip(time: Int) {
        when(time) {
            0-> {
                tv_retry_tip.visibility = View.INVISIBLE
                tv_down_my_park_lock_action.setEnabled(true)
                mHandler.removeMessages(1)
            }
            else->{
                tv_retry_tip.visibility = View.VISIBLE
                tv_retry_tip.text = String.format(resources.getString(R.string.my_park_manage_down_my_park_lock_retry_tip_text),time)
                tv_down_my_park_lock_action.setEnabled(false)
            }
        }
    }

    private fun startCount(startTime: Int, msgWhat: Int) {
        val msg = Message().apply {
            what = msgWhat
            arg1 = startTime
        }
        mHandler.sendMessage(msg)
    }


    companion object {
        /**
         * This is the counterpart of onCreate: the extra key written here is the one read there.
         */
        fun startAction(context: Context, lockId: String) {
            val intent = Intent(context, DownLockActivity::class.java).apply {
                putExtra("my_park_down_lock", lockId)
            }
            context.startActivity(intent)
        }
    }
}
