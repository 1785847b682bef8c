/*
 * A main-thread Handler that forwards messages to a callback only while the activity given at
 * construction is still alive.
 */
package com.jallaro.community.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * 主线程Handler, 消息交给持有它的activity处理; activity结束后不再分发
 */
class BaseHandler(activity: Activity, callBack: BaseHandlerCallBack) : Handler(Looper.getMainLooper()) {
    /**
     * Weak references let a finished activity be garbage-collected even while messages for it are
     * still queued.
     */
    private val activityRef = WeakReference(activity)
    private val callBackRef = WeakReference(callBack)

    override fun handleMessage(msg: Message) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        callBackRef.get()?.callBack(msg)
    }

    interface BaseHandlerCallBack {
        fun callBack(msg: Message)
    }
}
