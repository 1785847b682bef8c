/*
 * Splash screen that first asks for privacy consent, stored in MMKV under "agree_privacy".
 * Agreeing saves the flag, calls Utils.initUMSdk and continues; refusing closes the app screen.
 * Continuing asks the presenter for the login state, which arrives through loginCheck, and posts
 * message 224 with a 3000 ms delay. When 224 arrives, callBack opens MainActivity or
 * LoginRegisterActivity and finishes.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.os.Message
import com.jallaro.community.R
import com.jallaro.community.interfaces.present.StartActivityPresent
import com.jallaro.community.interfaces.view.activity.StartActivityView
import com.jallaro.community.present.activity.StartActivityPresentImpl
import com.jallaro.community.utils.Utils
import com.jallaro.community.widget.HomePrivacyDialog
import com.tencent.mmkv.MMKV

class StartActivity : BasicActivity(), StartActivityView {
    private var startActivityPresent: StartActivityPresent? = null
    private var mmkv: MMKV? = Utils.getDefaultMMKV()
    private lateinit var privacyDialog: HomePrivacyDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_layout)
        startActivityPresent = StartActivityPresentImpl(this, this)
        setBasePresent(startActivityPresent)

        // A null MMKV instance makes the !! throw. The flag defaults to false, so a first launch
        // always shows the dialog.
        val isAgreeRule = mmkv?.getBoolean("agree_privacy", false)!!
        if (!isAgreeRule) {
            privacyDialog = HomePrivacyDialog(this)
            privacyDialog.setPrivacyClick(object : HomePrivacyDialog.PrivacyClickListener {
                override fun onConfirm() {
                    // The flag is saved before continuing, so later launches skip the dialog and
                    // go straight to startActivity.
                    mmkv?.putBoolean("agree_privacy", true)
                    Utils.initUMSdk(this@StartActivity)
                    privacyDialog.dismiss()
                    startActivity()
                }

                override fun onRefused() {
                    privacyDialog.dismiss()
                    finish()
                }

            })
            privacyDialog.show()
        } else {
            startActivity()
        }
    }

    /**
     * Takes no arguments, so it does not clash with Activity.startActivity(Intent).
     */
    private fun startActivity() {
        startActivityPresent?.isLogin()
        val msgStart = Message.obtain()
        // 启动页延时结束后跳转
        msgStart.what = 224
        mHandler.sendMessageDelayed(msgStart, 3000)
    }

    /**
     * Starts false, so if loginCheck has not been called when message 224 arrives, the login
     * screen opens.
     */
    private var isLogin = false
    override fun loginCheck(isLogin: Boolean) {
        this.isLogin = isLogin
    }

    override fun callBack(msg: Message) {
        super.callBack(msg)
        when (msg.what) {
            // After either branch the splash screen finishes, so back navigation does not return
            // to it.
            224 -> {
                if (isLogin) {
                    MainActivity.startAction(this)
                } else {
                    LoginRegisterActivity.startAction(this)
                }
                finish()
            }
        }
    }
}
