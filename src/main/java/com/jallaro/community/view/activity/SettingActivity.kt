/*
 * Hosts the settings screen in a fragment container. It also runs two EventBus links, one inbound
 * and one outbound. Posted BusSettingTittleEntity events change the title text, and a countdown
 * driven by mHandler messages posts BusTimerEntity ticks. Registration happens in onCreate and is
 * undone in onDestroy.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusSettingTittleEntity
import com.jallaro.community.entity.busentity.BusTimerEntity
import com.jallaro.community.widget.OnIntervalClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BasicActivity() {

    private lateinit var settingTitleTV: TextView
    private lateinit var backIv: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting_layout)
        supportFragmentManager.findFragmentById(R.id.fr_setting_content)
        initView()
        EventBus.getDefault().register(this)
    }




    private fun initView() {
        settingTitleTV = findViewById(R.id.tv_setting_title)
        backIv = findViewById(R.id.iv_setting_back)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }

        })
    }

    /**
     * Undoes the registration from onCreate, so EventBus stops delivering title events to this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Runs on the main thread so it can set the TextView; stringRes must be a string resource id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setTitle(busSettingTittleEntity: BusSettingTittleEntity) {
        settingTitleTV.text = getString(busSettingTittleEntity.stringRes)
    }

    /**
     * Rescheduling happens for any what: while arg1 is above zero, the same what goes out again
     * 1000 ms later with arg1 one lower. arg1 3 gives follow-ups of 2, 1 and 0, and 0 sends
     * nothing more.
     */
    override fun callBack(msg: Message) {
        super.callBack(msg)
        val time = msg.arg1
        if (time > 0) {
            val message = mHandler.obtainMessage(msg.what)
            message.arg1 = time - 1
            mHandler.sendMessageDelayed(message, 1000)
        }

        when (msg.what) {
            // 倒计时消息，通知剩余时间
            208 -> EventBus.getDefault().post(BusTimerEntity(msg.what, time))

        }
    }


    /**
     * Sends the first message at once with the full time; type becomes the what that callBack
     * matches, such as 208.
     */
    fun startCount(time: Int, type: Int) {
        val msg = Message()
        msg.what = type
        msg.arg1 = time
        mHandler.sendMessage(msg)
    }
}
