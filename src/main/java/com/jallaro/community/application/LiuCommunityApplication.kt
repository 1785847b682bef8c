/*
 * Initializes MMKV at process start, then reads the stored privacy-consent flag to choose full
 * UMeng SDK setup or only pre-initialization.
 */
package com.jallaro.community.application

import android.app.Application
import com.jallaro.community.utils.Utils
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure

class LiuCommunityApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // MMKV must be initialized before getDefaultMMKV is read below.
        MMKV.initialize(this)
        val isAgree = Utils.getDefaultMMKV()?.getBoolean("agree_privacy", false)
        //如果同意隐私协议，初始化sdk
        if (isAgree!!) {
            Utils.initUMSdk(this)
        } else {
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "LiuCommunity")
        }
    }
}
