/*
 * The forgot-password form hosted by LoginRegisterActivity. PasswordFormFragment supplies the
 * fields and buttons. This subclass sends the code request and the password change to its own
 * presenter and asks the host activity to run the code countdown. Its back arrow returns to the
 * previous destination.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.View

import com.jallaro.community.interfaces.present.ForgetPasswordFragmentPresent
import com.jallaro.community.interfaces.view.fragment.ForgetPasswordFragmentView
import com.jallaro.community.present.fragment.ForgetPasswordFragmentPresentImpl
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.widget.OnIntervalClickListener

/**
 * 忘记密码界面：手机号 + 短信验证码 + 新密码
 */
class ForgetPasswordFragment : PasswordFormFragment(), ForgetPasswordFragmentView {

    private var forgetPasswordFragmentPresent: ForgetPasswordFragmentPresent? = null

    /**
     * Matched against BusTimerEntity.des in the base class. It differs from
     * SettingLoginPasswordFragment's value, so each form reacts only to countdown events carrying
     * its own value.
     */
    override val countType = 242

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                navController.navigateUp()
            }
        })
    }

    /**
     * Called by the base class's onActivityCreated; setBasePresent hands the presenter to
     * BasicFragment as well.
     */
    override fun createPresent() {
        forgetPasswordFragmentPresent = ForgetPasswordFragmentPresentImpl(requireContext(), this)
        setBasePresent(forgetPasswordFragmentPresent)
    }

    override fun getVCode(phoneStr: String) {
        forgetPasswordFragmentPresent?.getVCode(phoneStr)
    }

    override fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String) {
        forgetPasswordFragmentPresent?.commitChangePassword(password, zPassword, msg, phoneStr)
    }

    /**
     * Needs LoginRegisterActivity as its host; any other host throws ClassCastException.
     */
    override fun startCount() {
        (activity as LoginRegisterActivity).startCount(30, countType)
    }
}
