/*
 * The login-password page inside SettingActivity, built on PasswordFormFragment. It hides the
 * form's own header and pre-fills the saved phone number. It posts its title to the settings
 * screen each time it resumes. Requests go to its own presenter, and the code countdown runs in
 * SettingActivity.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.View

import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusSettingTittleEntity
import com.jallaro.community.interfaces.present.SettingLoginPasswordFragmentPresent
import com.jallaro.community.interfaces.view.fragment.SettingLoginPasswordFragmentView
import com.jallaro.community.present.fragment.SettingLoginPasswordFragmentPresentImpl
import com.jallaro.community.view.activity.SettingActivity
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus

/**
 * 设置登录密码界面：短信验证码 + 新密码
 */
class SettingLoginPasswordFragment : PasswordFormFragment(), SettingLoginPasswordFragmentView {

    private var settingLoginPasswordFragmentPresent: SettingLoginPasswordFragmentPresent? = null

    /**
     * Its own countdown channel, different from ForgetPasswordFragment's, so a countdown running
     * for the other form does not reach this one.
     */
    override val countType = 208

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置页有自己的标题栏和返回键
        headLl.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after super, so the watchers already exist and the get-code button is re-evaluated
        // for the filled-in number. A missing user_name leaves the field empty.
        super.onActivityCreated(savedInstanceState)
        // 默认填入登录的手机号，在监听之后设置以便刷新按钮状态
        phoneNumberEt.setText(MMKV.defaultMMKV()?.decodeString("user_name"))
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, so the settings title is set again whenever the user returns to
        // this page.
        EventBus.getDefault().post(BusSettingTittleEntity(R.string.my_setting_login_password_text))
    }

    override fun createPresent() {
        settingLoginPasswordFragmentPresent = SettingLoginPasswordFragmentPresentImpl(requireContext(), this)
        setBasePresent(settingLoginPasswordFragmentPresent)
    }

    override fun getVCode(phoneStr: String) {
        settingLoginPasswordFragmentPresent?.getVCode(phoneStr)
    }

    override fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String) {
        settingLoginPasswordFragmentPresent?.commitChangePassword(password, zPassword, msg, phoneStr)
    }

    /**
     * Needs SettingActivity as its host; any other host throws ClassCastException.
     */
    override fun startCount() {
        (activity as SettingActivity).startCount(30, countType)
    }
}
