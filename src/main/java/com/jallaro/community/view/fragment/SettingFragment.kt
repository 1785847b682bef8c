/*
 * Shows the settings menu. Each of the five rows gets an interval click listener that forwards to
 * one dispatcher, which picks the action by comparing the tapped view with the stored row fields.
 * Three rows navigate through the NavController, and the logout row opens the login/register
 * activity and then calls ActivityLiveManager.logout. Views are bound in onCreateView, the
 * NavController in onViewCreated and the listeners in onActivityCreated, so a tap can only reach
 * navigation after all three have run. Each time the screen resumes it posts its title over
 * EventBus.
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
import com.jallaro.community.utils.ActivityLiveManager
import com.jallaro.community.view.activity.LoginRegisterActivity
import com.jallaro.community.widget.OnIntervalClickListener

import org.greenrobot.eventbus.EventBus

class SettingFragment : BasicFragment() {

    /**
     * Set in onViewCreated and read only by the click dispatcher.
     */
    private lateinit var navController: NavController

    private lateinit var accountSafeRl: RelativeLayout

    private lateinit var cleanCacheRl: RelativeLayout

    private lateinit var aboutUsRl: RelativeLayout

    private lateinit var suggestionRl: RelativeLayout

    private lateinit var logoutTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_setting_layout, container, false)


        accountSafeRl = mView.findViewById(R.id.rl_setting_account_safe)

        cleanCacheRl = mView.findViewById(R.id.rl_setting_clean_cache)

        aboutUsRl = mView.findViewById(R.id.rl_setting_about_us)

        suggestionRl = mView.findViewById(R.id.rl_setting_suggestion)

        logoutTv = mView.findViewById(R.id.tv_setting_logout)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = Navigation.findNavController(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // All rows share one dispatcher, so adding a row means binding it in onCreateView,
        // attaching a listener here and adding a branch in onIntervalClickAction.
        accountSafeRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onIntervalClickAction(view)
            }
        })

        cleanCacheRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onIntervalClickAction(view)
            }
        })

        aboutUsRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onIntervalClickAction(view)
            }
        })

        suggestionRl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onIntervalClickAction(view)
            }
        })

        logoutTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onIntervalClickAction(view)
            }
        })

    }

    /**
     * The when compares v with each row field using equals; a null view, or a view without a
     * branch, does nothing.
     */
    private fun onIntervalClickAction(v: View?) {
        when (v) {
            accountSafeRl -> navController.navigate(R.id.action_setting_account_safe)

            suggestionRl -> navController.navigate(R.id.action_setting_suggestion)

            aboutUsRl -> navController.navigate(R.id.action_setting_about_us)

            cleanCacheRl -> {

            }

            logoutTv -> {
                // The login/register activity is started before ActivityLiveManager.logout is
                // called with the same context.
                LoginRegisterActivity.startAction(requireContext())
                ActivityLiveManager.logout(requireContext())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, not just the first, so any subscriber receives this screen's
        // title again when the user navigates back here, for example from the about-us screen.
        EventBus.getDefault().post(BusSettingTittleEntity(R.string.my_setting_title_text))
    }
}
