/*
 * Phone-number and password login screen inside a navigation graph. onCreateView looks up the
 * views, onViewCreated wires the forgot-password and back navigation, and onActivityCreated
 * creates the presenter and attaches the text, toggle and click listeners. Each text or toggle
 * change updates the cached values and recomputes whether the login button is enabled. A tap
 * checks the phone number and hands both strings to the presenter, which reports back through
 * loginResult; on success the screen opens MainActivity and finishes the host activity.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.navigation.Navigation

import com.jallaro.community.R
import com.jallaro.community.interfaces.present.AccountLoginFragmentPresent
import com.jallaro.community.interfaces.view.fragment.AccountLoginFragmentView
import com.jallaro.community.present.fragment.AccountLoginFragmentPresentImpl
import com.jallaro.community.utils.InfoUtils
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.MainActivity
import com.jallaro.community.widget.OnIntervalClickListener

class AccountLoginFragment : BasicFragment(), AccountLoginFragmentView {

    private lateinit var accountLoginBackIv: ImageView
    private lateinit var phoneNumberEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var forgetTv: TextView
    private lateinit var loginTv: TextView
    private lateinit var agreeRuleTb: ToggleButton
    private lateinit var ruleTv: TextView

    /**
     * Nullable and set only in onActivityCreated; the login click uses a safe call, so without a
     * presenter a tap does nothing.
     */
    private var accountLoginFragmentPresent: AccountLoginFragmentPresent?=null

    /**
     * Trimmed copies of the two fields, kept current by the TextWatchers so the button state and
     * the login call read these instead of the EditTexts.
     */
    private var phoneNumberStr = ""
    private var passwordStr = ""

    private var isAgreeRule = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.fragment_account_login_layout, container, false)
        accountLoginBackIv = mView.findViewById(R.id.iv_account_login_back)
        phoneNumberEt = mView.findViewById(R.id.et_account_login_account)
        passwordEt = mView.findViewById(R.id.et_account_login_password)
        forgetTv = mView.findViewById(R.id.tv_account_login_forget_password_text)
        loginTv = mView.findViewById(R.id.tv_account_login_login)
        agreeRuleTb = mView.findViewById(R.id.tb_account_login_agree_rule)
        ruleTv = mView.findViewById(R.id.tv_account_login_agree_rule)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Captured as v because the listeners' own parameter is also named view and would shadow
        // it; navigation is looked up from the fragment's root view.
        val v = view
        forgetTv.setOnClickListener(object :OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                Navigation.findNavController(v).navigate(R.id.action_forget_password)
            }
        })

        accountLoginBackIv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                Navigation.findNavController(v).navigateUp()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val present = AccountLoginFragmentPresentImpl(requireContext(),this)
        accountLoginFragmentPresent = present
        setBasePresent(present)
        // Seeds the flag from the toggle's initial state. The button's enabled state is not
        // recomputed here, only on the first text or toggle change.
        isAgreeRule = agreeRuleTb.isChecked
        setListener()
    }

    private fun setListener() {
        phoneNumberEt.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                phoneNumberStr = s.toString().trim()
                updateLoginBtnState()
            }
        })

        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                passwordStr = s.toString().trim()
                updateLoginBtnState()
            }
        })

        agreeRuleTb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                isAgreeRule = isChecked
                updateLoginBtnState()
            }
        })

        loginTv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                // The phone number is checked only on tap, not when enabling the button, so an
                // invalid number shows the error toast instead of calling the presenter.
                if (InfoUtils.isPhoneNumber(phoneNumberStr)){
                    accountLoginFragmentPresent?.login(phoneNumberStr,passwordStr)
                }else{
                    showToast(requireContext(),getString(R.string.error_phone_number))
                }

            }
        })
        Utils.ruleTV(requireContext(), ruleTv)
    }

    private fun updateLoginBtnState() {
        // The button needs the rule toggle checked and a long enough password. With the toggle on,
        // "abc123" enables it, while "abc12", or the toggle off, disables it. The phone field
        // plays no part here.
        loginTv.isEnabled = isAgreeRule && isPasswordEnable(passwordStr)
    }

    private fun isPasswordEnable(passwordStr:String):Boolean{
        // Length is measured on the trimmed value from afterTextChanged, so "  abc12 " counts as 5
        // characters and fails.
        return passwordStr.isNotEmpty() && passwordStr.length >= 6
    }

    override fun loginResult(isSuccess: Boolean,msg: String) {
        if (isSuccess){
            // A success result alone is not enough: if Utils.isLogin() reports false, nothing
            // happens and no message is shown.
            if (Utils.isLogin()) {
                MainActivity.startAction(requireContext())
                requireActivity().finish()
            }
        }else{
            // On failure the presenter's message is shown unchanged.
            showToast(requireContext(),msg)
        }

    }
}
