/*
 * Runs a login screen that uses a phone number and an SMS code. Views are bound in onCreateView,
 * navigation links are wired in onViewCreated, and the presenter, input listeners and EventBus
 * subscription are set up in onActivityCreated. The text watchers store the trimmed input in
 * fields, and those fields decide whether the login and get-code buttons are enabled. Tapping
 * get-code asks the presenter for a code and starts a 30-step count in the host activity tagged
 * 240. Timer events come back through getTimeMsg, which relabels the button and re-enables it at
 * zero, while the presenter reports through showSMSResult and showLoginResult.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.navigation.Navigation

import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusTimerEntity
import com.jallaro.community.interfaces.present.VCodeLoginFragmentPresent
import com.jallaro.community.interfaces.view.fragment.VCodeLoginFragmentView
import com.jallaro.community.present.fragment.VCodeLoginFragmentPresentImpl
import com.jallaro.community.utils.InfoUtils
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.widget.OnIntervalClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 验证码登录界面
 *
 */
class VCodeLoginFragment : BasicFragment(), VCodeLoginFragmentView {
    private lateinit var registerTv: TextView
    private lateinit var accountPasswordLoginTv: TextView
    private lateinit var loginTv: TextView
    private lateinit var agreeRuleTb: ToggleButton
    private lateinit var phoneNumberEt: EditText
    private lateinit var vCodeEt: EditText
    private lateinit var getVCodeTv: TextView
    private lateinit var backIv: ImageView
    private lateinit var ruleTv: TextView

    /**
     * Mirrors the agreement toggle. It is seeded from agreeRuleTb.isChecked in onActivityCreated
     * because the checked-change listener only reports later changes.
     */
    private var isAgreeRule = false

    /**
     * Stays null until onActivityCreated. Every call goes through ?., so a presenter call made
     * before then does nothing.
     */
    private var vCodeLoginFragmentPresent: VCodeLoginFragmentPresent? = null

    /**
     * Trimmed copies of the two inputs, kept up to date by afterTextChanged. They are read by the
     * button-state checks and passed unchanged to the presenter.
     */
    private var phoneNumberStr = ""
    private var vCodeStr = ""

    //判断时间是否全部完成
    private var isFullTime = true

    /**
     * 初始化UI
     *
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.fragment_v_code_login_layout, container, false)
        phoneNumberEt = mView.findViewById(R.id.et_login_register_account)
        vCodeEt = mView.findViewById(R.id.et_login_register_v_code)
        getVCodeTv = mView.findViewById(R.id.tv_login_register_get_v_code)
        accountPasswordLoginTv = mView.findViewById(R.id.tv_login_register_account_password_login_text)
        registerTv = mView.findViewById(R.id.tv_login_register_register_text)
        loginTv = mView.findViewById(R.id.tv_login_register_login)
        agreeRuleTb = mView.findViewById(R.id.tb_login_register_agree_rule)
        backIv = mView.findViewById(R.id.iv_login_register_back)
        ruleTv = mView.findViewById(R.id.tv_login_register_agree_rule)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolved once from the fragment's view and captured by the click listeners below.
        val navController = Navigation.findNavController(view)
        //设置账号密码登录和注册TextView跳转Fragment
        accountPasswordLoginTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                navController.navigate(R.id.action_account_login)
            }
        })

        registerTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                navController.navigate(R.id.action_register)
            }
        })
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                activity?.onBackPressed()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter gets a context and this fragment as its view callback, and setBasePresent
        // also hands it to BasicFragment.
        val present = VCodeLoginFragmentPresentImpl(requireContext(), this)
        vCodeLoginFragmentPresent = present
        setBasePresent(present)
        isAgreeRule = agreeRuleTb.isChecked
        // Has to run after the lateinit views are bound and the presenter is assigned, because the
        // listeners it adds use both.
        setListener()
        // EventBus throws if the same subscriber registers twice, so the isRegistered check guards
        // against a repeated onActivityCreated on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onActivityCreated, so no timer events reach a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * 获取总线消息
     *
     * @param bt
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTimeMsg(bt: BusTimerEntity) {
        // Only events whose des equals 240 update the countdown, the same tag passed to
        // startCount. Any other des value is ignored.
        when (bt.des) {
            //时间消息
            240 -> {
                updateVCodeTime(bt.time)
            }
        }
    }

    private fun setListener() {
        //监听电话号码输入框
        phoneNumberEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Trimming means an 11-digit number followed by a space is stored as 11
                // characters, so updateVCodeTvState can still enable get-code.
                phoneNumberStr = s.toString().trim()
                updateLoginBtnState()
                updateVCodeTvState()
            }
        })
        //验证码输入框
        vCodeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                vCodeStr = s.toString().trim()
                updateLoginBtnState()
            }

        })
        //是否同意协议
        agreeRuleTb.setOnCheckedChangeListener { buttonView, isChecked ->
            isAgreeRule = isChecked
            updateLoginBtnState()
        }
        //获取验证码按钮
        getVCodeTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // The number is checked before the shared action, and onIntervalClickAction checks
                // it again for get-code.
                if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                    onIntervalClickAction(view)
                } else {
                    showToast(requireContext(), getString(R.string.error_phone_number))
                }
            }
        })
        //手机验证码登录
        loginTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                    // Login also rejects an invalid number here, because updateLoginBtnState does
                    // not look at the phone field.
                    onIntervalClickAction(view)
                } else {
                    showToast(requireContext(), getString(R.string.error_phone_number))
                }
            }

        })
        Utils.ruleTV(requireContext(), ruleTv)
    }


    /**
     * 刷新登录按钮
     *
     */
    private fun updateLoginBtnState() {
        // Requires agreement and a non-empty code only. With agreement on and an empty code the
        // button stays disabled.
        loginTv.isEnabled = isAgreeRule && vCodeStr.isNotEmpty()
    }

    /**
     * 更新获取验证码按钮状态
     *
     */
    private fun updateVCodeTvState() {
        // Checks only that the length is exactly 11 and that no countdown is running. The number
        // format is validated on click.
        getVCodeTv.isEnabled = phoneNumberStr.length == 11 && isFullTime
    }

    /**
     * 更新验证码读秒时间
     *
     * @param time 读秒时间
     */
    private fun updateVCodeTime(time: Int) {
        // A time of 0 ends the countdown, so the default label comes back and isFullTime allows
        // the button again.
        if (time == 0) {
            getVCodeTv.text = resources.getText(R.string.login_register_get_v_code_text)
            isFullTime = true
        } else {
            val string = getString(R.string.login_register_time_count_text)
            // The countdown number is inserted into the localized format string. For example, time
            // 30 fills the string's placeholder with 30.
            getVCodeTv.text = String.format(string, time)
            isFullTime = false
        }
        // Recomputed after every tick because the enabled state depends on both the phone length
        // and isFullTime.
        updateVCodeTvState()
    }

    /**
     * 获取验证码与登录按钮共用的点击动作，按点击的按钮区分
     *
     * @param v
     */
    private fun onIntervalClickAction(v: View?) {
        // Compares by reference against the two bound views to tell which button was tapped, and
        // any other view does nothing.
        if (v == getVCodeTv) {
            //获取验证码
            if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                vCodeLoginFragmentPresent?.getLoginVCode(phoneNumberStr)
                // Locks the button right away, before the first timer event arrives, so repeated
                // taps don't request another code. The cast on the next line requires the host to
                // be LoginRegisterActivity.
                isFullTime = false
                updateVCodeTvState()
                (activity as LoginRegisterActivity).startCount(30, 240)
            } else {
                (activity as LoginRegisterActivity).showToast(requireContext(), "非法手机号码")
            }
        } else if (v == loginTv) {
            // Sends the cached phone and code, and the outcome comes back through showLoginResult.
            vCodeLoginFragmentPresent?.vCodeLogin(phoneNumberStr, vCodeStr)
        }
    }

    /**
     * 短信验证码请求结果
     *
     * @param isSuccess
     * @param msg
     */
    override fun showSMSResult(isSuccess: Boolean, msg: String) {
        // Only failures are shown. A success gives no toast because the countdown has already
        // started.
        if (!isSuccess) {
            showToast(requireContext(), msg)
        }
    }

    /**
     * 登录结果
     *
     * @param isSuccess
     * @param msg
     */
    override fun showLoginResult(isSuccess: Boolean, msg: String) {
        if (isSuccess) {
            // MainActivity opens only when Utils.isLogin() also returns true, otherwise a success
            // changes nothing. finish() then closes the login activity.
            if (Utils.isLogin()) {
                MainActivity.startAction(requireContext())
                requireActivity().finish()
            }
        } else {
            showToast(requireContext(), msg)
        }
    }
}
