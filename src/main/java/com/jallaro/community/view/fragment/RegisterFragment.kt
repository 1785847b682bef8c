/*
 * Drives the registration screen. It keeps trimmed copies of the phone number, verification code
 * and password fields, and after every edit or toggle change it recomputes whether the get-code
 * and register buttons are enabled. Button taps pass the trimmed values to the presenter, which
 * reports back through showSMSResult and showRegisterResult. A get-code tap starts a countdown in
 * the host activity, and its ticks arrive over EventBus in getTimeMsg, which relabels the get-code
 * button and keeps it disabled until the count reaches zero. Views are bound in onCreateView, and
 * the presenter and all listeners are set up in onActivityCreated.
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

import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusTimerEntity
import com.jallaro.community.interfaces.present.RegisterFragmentPresent
import com.jallaro.community.interfaces.view.fragment.RegisterFragmentView
import com.jallaro.community.present.fragment.RegisterFragmentPresentImpl
import com.jallaro.community.utils.InfoUtils
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.widget.OnIntervalClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterFragment : BasicFragment(), RegisterFragmentView {

    /**
     * Created in onActivityCreated; the null-checked calls in the click handlers do nothing if a
     * tap arrives before that.
     */
    private var registerFragmentPresent: RegisterFragmentPresent? = null

    private lateinit var navController: NavController

    private lateinit var backIv: ImageView

    private lateinit var phoneNumberEt: EditText

    private lateinit var vCodeEt: EditText

    private lateinit var passwordEt: EditText

    private lateinit var getVCodeTv: TextView

    private lateinit var registerTv: TextView

    private lateinit var agreeRuleTv: TextView

    private lateinit var agreeRuleTb: ToggleButton

    /**
     * Trimmed copies of the three fields, refreshed in each afterTextChanged; the button-state
     * checks and the presenter calls read these, not the EditTexts.
     */
    private var phoneNumberStr = ""

    private var vCodeStr = ""

    private var passwordStr = ""

    /**
     * False while a verification-code countdown is running. Together with the phone length it
     * gates the get-code button: a tap sets it false at once, and only a tick with time 0 sets it
     * back to true.
     */
    private var isFullTime = true

    /**
     * Seeded from the toggle's initial checked state in onActivityCreated, because the change
     * listener only reports later changes.
     */
    private var isAgreeRule: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_register_layout, container, false)

        phoneNumberEt = mView.findViewById(R.id.et_register_account)

        vCodeEt = mView.findViewById(R.id.et_register_v_code)

        passwordEt = mView.findViewById(R.id.et_register_password)

        getVCodeTv = mView.findViewById(R.id.tv_register_get_v_code)

        registerTv = mView.findViewById(R.id.tv_register_login)

        agreeRuleTb = mView.findViewById(R.id.tb_register_agree_rule)

        backIv = mView.findViewById(R.id.iv_register_back)

        agreeRuleTv = mView.findViewById(R.id.tv_register_agree_rule)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resolved here so the back button and showRegisterResult can navigate; navigateUp returns
        // to the previous destination in the graph.
        navController = Navigation.findNavController(view)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                navController.navigateUp()
            }

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter must exist before setListener runs, because the click handlers call it.
        registerFragmentPresent = RegisterFragmentPresentImpl(requireContext(), this)
        basePresent = registerFragmentPresent
        isAgreeRule = agreeRuleTb.isChecked
        setListener()

        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onActivityCreated on this instance from failing; the matching unregister is in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 接收Eventbus发过来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTimeMsg(bt: BusTimerEntity) {
        // Only events tagged 241, the same tag this fragment passes to startCount, update the
        // button; other tags are ignored.
        when (bt.des) {
            // verification code countdown tick
            241 -> updateVCodeTime(bt.time)
        }
    }

    /**
     * input field and button listeners
     */
    private fun setListener() {

        phoneNumberEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Surrounding spaces are dropped before the length check in updateVCodeTvState and
                // before the value is sent.
                phoneNumberStr = s.toString().trim()
                updateRegisterBtnState()
                updateVCodeTvState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        vCodeEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                vCodeStr = s.toString().trim()
                updateRegisterBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                passwordStr = s.toString().trim()
                updateRegisterBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        agreeRuleTb.setOnCheckedChangeListener { buttonView, isChecked ->
            isAgreeRule = isChecked
            updateRegisterBtnState()
        }

        //1.get v code
        getVCodeTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // The stricter InfoUtils check runs only on tap, because the button itself is
                // enabled by phone length alone.
                if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                    registerFragmentPresent?.getRegisterVCode(phoneNumberStr)
                    // The button is disabled right away rather than waiting for the first
                    // countdown tick; the cast below requires the host to be
                    // LoginRegisterActivity.
                    isFullTime = false
                    updateVCodeTvState()
                    (activity as LoginRegisterActivity).startCount(
                        30, 241
                    )
                } else {
                    showToast(requireContext(), getString(R.string.error_phone_number))
                }
            }

        })

        //2.register
        registerTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // The register button's enabled state ignores the phone number, so the number is
                // checked here instead.
                if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                    registerFragmentPresent?.register(phoneNumberStr, vCodeStr, passwordStr)
                } else {
                    showToast(requireContext(), getString(R.string.error_phone_number))
                }
            }

        })

        Utils.ruleTV(requireContext(), agreeRuleTv)
    }

    /**
     * update register button state
     */
    private fun updateRegisterBtnState() {
        // Example: with the toggle checked and code "1234", a 5-character password keeps the
        // button disabled, and a sixth character enables it. The phone number plays no part in
        // this check.
        registerTv.isEnabled = isAgreeRule && vCodeStr.isNotEmpty() && isPasswordEnable(passwordStr)
    }

    private fun updateVCodeTvState() {
        // Length is the only phone test here. For example, 11 characters with no countdown running
        // enables the button, but 10 or 12 characters do not.
        getVCodeTv.isEnabled = phoneNumberStr.length == 11 && isFullTime
    }

    /**
     * update time
     */
    private fun updateVCodeTime(time: Int) {
        // A tick with time 0 ends the countdown, so it restores the original label and allows new
        // requests. Otherwise, for example at time 12, the count string is formatted with 12 and
        // the button stays disabled.
        if (time == 0) {
            getVCodeTv.text = resources.getText(R.string.login_register_get_v_code_text)
            isFullTime = true
        } else {
            getVCodeTv.text =
                String.format(getString(R.string.login_register_time_count_text), time)
            isFullTime = false
        }
        // Re-evaluated after either branch, so at zero the button is enabled again only if the
        // phone field still holds 11 characters.
        updateVCodeTvState()
    }

    /**
     * check whether the password is acceptable
     */
    private fun isPasswordEnable(passwordStr: String): Boolean {
        //如果有需求密码必须包含数字与字母的话自行处理，此处只限制长度不能小于6
        return passwordStr.isNotEmpty() && passwordStr.length >= 6
    }

    override fun showSMSResult(isSuccess: Boolean, msg: String) {
        // Only failures are shown; on success the running countdown is the only visible feedback.
        if (!isSuccess) {
            showToast(requireContext(), msg)
        }
    }

    override fun showRegisterResult(isSuccess: Boolean, msg: String) {
        if (isSuccess) {
            // The code and password are cleared before navigating away, but the phone field keeps
            // its text.
            vCodeEt.setText("")
            passwordEt.setText("")
            navController.navigate(R.id.action_register_success)
            showToast(
                requireContext(),
                requireContext().getString(R.string.login_register_register_success_text)
            )
        } else {
            showToast(requireContext(), msg)
        }
    }
}
