/*
 * A shared form for setting a password through an SMS code. onCreateView binds the views,
 * onViewCreated gets the NavController, and onActivityCreated has the subclass create its
 * presenter before wiring the listeners and registering on EventBus. The get-code button sends the
 * request through the subclass and starts its countdown; BusTimerEntity events carrying countType
 * then update the button's text and state. The submit button hands the fields to the subclass, and
 * the result callbacks show toasts or navigate back.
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

import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusTimerEntity
import com.jallaro.community.utils.InfoUtils
import com.jallaro.community.widget.OnIntervalClickListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 忘记密码与设置登录密码共用的界面：手机号 + 短信验证码 + 新密码
 * 子类提供各自的presenter、倒计时通道和发起倒计时的activity
 */
abstract class PasswordFormFragment : BasicFragment() {

    protected lateinit var navController: NavController

    protected lateinit var headLl: View

    protected lateinit var backIv: ImageView

    protected lateinit var phoneNumberEt: EditText

    private lateinit var vCodeEt: EditText

    private lateinit var passwordEt: EditText

    private lateinit var zPasswordEt: EditText

    private lateinit var getVCodeTv: TextView

    private lateinit var commitTv: TextView

    /**
     * True while no countdown runs. Together with an 11-character phone field, it enables the
     * get-code button.
     */
    private var isFullTime = true

    /**
     * 验证码倒计时的通道（BusTimerEntity.des）
     */
    protected abstract val countType: Int

    /**
     * Called from onActivityCreated before setListener, so the presenter exists before any click.
     */
    protected abstract fun createPresent()

    protected abstract fun getVCode(phoneStr: String)

    protected abstract fun commitChangePassword(password: String, zPassword: String, msg: String, phoneStr: String)

    protected abstract fun startCount()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All the lateinit views are set here, and touching them before onCreateView throws.
        val mView = inflater.inflate(R.layout.fragment_password_form_layout, container, false)
        headLl = mView.findViewById(R.id.ll_password_form_head)
        backIv = mView.findViewById(R.id.iv_password_form_back)
        phoneNumberEt = mView.findViewById(R.id.et_password_form_account)
        vCodeEt = mView.findViewById(R.id.et_password_form_v_code)
        passwordEt = mView.findViewById(R.id.et_password_form_password)
        zPasswordEt = mView.findViewById(R.id.et_password_form_z_password)
        getVCodeTv = mView.findViewById(R.id.tv_password_form_get_v_code)
        commitTv = mView.findViewById(R.id.tv_password_form_commit)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Subclasses that override onActivityCreated run their own code after super, so text they
        // set fires the watchers added here.
        createPresent()
        setListener()
        // The guard avoids a second registration, which EventBus rejects with an exception, if
        // onActivityCreated runs again on this instance.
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
     * 接收验证码倒计时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTimeMsg(bt: BusTimerEntity) {
        // Events carrying any other des are ignored.
        when (bt.des) {
            countType -> updateVCodeTime(bt.time)
        }
    }

    private fun setListener() {
        // One watcher is attached to all four fields, so any edit re-checks both buttons.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateCommitBtnState()
                updateVCodeTvState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        phoneNumberEt.addTextChangedListener(watcher)
        vCodeEt.addTextChangedListener(watcher)
        passwordEt.addTextChangedListener(watcher)
        zPasswordEt.addTextChangedListener(watcher)

        //1.get v code
        getVCodeTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                val phoneNumberStr = text(phoneNumberEt)
                if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                    getVCode(phoneNumberStr)
                    // Cleared before the countdown's first event, so the button is disabled at
                    // once. A failed request only shows a toast, and the button stays disabled
                    // until the countdown reaches 0.
                    isFullTime = false
                    updateVCodeTvState()
                    startCount()
                } else {
                    showToast(requireContext(), getString(R.string.error_phone_number))
                }
            }
        })

        //2.commit new password
        commitTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                val phoneNumberStr = text(phoneNumberEt)
                // Only the phone number is checked here; whether the two passwords match is left
                // to the subclass's presenter. The order is password, confirmation, code, phone.
                if (InfoUtils.isPhoneNumber(phoneNumberStr)) {
                    commitChangePassword(
                        text(passwordEt), text(zPasswordEt), text(vCodeEt), phoneNumberStr
                    )
                } else {
                    showToast(requireContext(), getString(R.string.error_phone_number))
                }
            }
        })
    }

    /**
     * The text is trimmed, so "  12345 " counts as 5 characters.
     */
    private fun text(et: EditText) = et.text.toString().trim()

    /**
     * Code "1234" with passwords "abcdef" and "abcdeg" already enables submit, because equality is
     * not checked here.
     */
    private fun updateCommitBtnState() {
        // 与注册界面相同：验证码不为空，两次密码均不少于6位
        commitTv.isEnabled = text(vCodeEt).isNotEmpty() && text(passwordEt).length >= 6 &&
                text(zPasswordEt).length >= 6
    }

    private fun updateVCodeTvState() {
        // Only the length is checked. An invalid 11-character number still enables the button, and
        // the click handler's regex then shows the error toast.
        getVCodeTv.isEnabled = text(phoneNumberEt).length == 11 && isFullTime
    }

    private fun updateVCodeTime(time: Int) {
        // 0 ends the countdown: the original label returns and the button can be enabled again.
        if (time == 0) {
            getVCodeTv.text = resources.getText(R.string.login_register_get_v_code_text)
            isFullTime = true
        } else {
            // The remaining time is formatted into the countdown text, and the button stays
            // disabled.
            getVCodeTv.text = String.format(getString(R.string.login_register_time_count_text), time)
            isFullTime = false
        }
        updateVCodeTvState()
    }

    /**
     * Nothing is shown on success, since the countdown is already running.
     */
    fun showGetVCodeResult(isSuccess: Boolean, msg: String) {
        if (!isSuccess) {
            showToast(requireContext(), msg)
        }
    }

    fun showModifyPasswordResult(isSuccess: Boolean, msg: String) {
        if (isSuccess) {
            showToast(requireContext(), getString(R.string.login_register_modify_password_success_text))
            // On success the form closes by returning to the previous destination.
            navController.navigateUp()
        } else {
            showToast(requireContext(), msg)
        }
    }
}
