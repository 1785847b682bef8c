/*
 * Keeps a list of live activities that callers add and remove themselves. With it,
 * pullActivity(Class) can finish every instance of one screen, and logout can finish them all
 * before opening the login screen with the token and password cleared.
 */
package com.jallaro.community.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.jallaro.community.view.activity.LoginRegisterActivity

/**
 * 存活的activity栈
 */
object ActivityLiveManager {
    private val activities = ArrayList<Activity>()

    fun pushActivity(activity: Activity) {
        activities.add(activity)
    }

    fun pullActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** 关闭并移除该类的所有activity */
    fun pullActivity(clazz: Class<*>) {
        // filter builds a separate list, so removing from activities inside this loop does not
        // disturb the iteration.
        activities.filter { it.javaClass == clazz }.forEach {
            it.finish()
            activities.remove(it)
        }
    }

    /** 退出登录: 清除token与密码, 关闭所有页面, 打开登录页 */
    fun logout(context: Context) {
        Utils.getDefaultMMKV()?.apply {
            encode("token", "")
            encode("user_password", "")
        }
        // Finishing runs over a copy, so the list may change while the activities close.
        activities.toList().forEach { it.finish() }
        activities.clear()
        context.startActivity(Intent(context, LoginRegisterActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }
}
