/*
 * Shows the account security settings screen. onCreateView inflates the layout and looks up the
 * login-password row and the phone text, and onViewCreated then gets the NavController.
 * onActivityCreated fills the phone text from the default MMKV store and wires the row's click:
 * intervalClick forwards to onIntervalClickAction, which navigates to the login-password action.
 * Each resume posts a BusSettingTittleEntity with this screen's title string resource on the
 * default EventBus.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusSettingTittleEntity
import com.jallaro.community.widget.OnIntervalClickListener
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus

class AccountSafeFragment : BasicFragment() {

    /**
     * Set in onViewCreated, before onActivityCreated wires the click, so it is ready by the time a
     * tap can reach it.
     */
    private lateinit var navController: NavController

    private lateinit var loginPasswordRl: RelativeLayout

    private lateinit var phoneNumTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(
            R.layout.fragment_setting_account_safe_layout,
            container,
            false)
        loginPasswordRl = mView.findViewById(R.id.rl_setting_account_safe_login_password)
        phoneNumTv = mView.findViewById(R.id.tv_setting_account_safe_phone)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the default MMKV instance is null or has no "user_name" entry, the text becomes null
        // and the TextView shows nothing.
        phoneNumTv.text = MMKV.defaultMMKV()?.decodeString("user_name")
        loginPasswordRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
    }

    /**
     * 防抖动点击动作处理
     *
     * @param v 点击的视图
     */
    private fun onIntervalClickAction(v: View?) {
        // The match is on the view passed in, so only the login-password row navigates and any
        // other view does nothing.
        when (v) {
            loginPasswordRl -> {
                navController.navigate(R.id.action_setting_login_password)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(BusSettingTittleEntity(R.string.my_setting_account_safe_text))
    }
}
