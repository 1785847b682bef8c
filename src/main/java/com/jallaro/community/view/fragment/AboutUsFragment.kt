/*
 * Settings page that shows the app version and a privacy line whose parts open PrivacyActivity.
 * Views are looked up in onCreateView and filled in onActivityCreated. Each resume posts this
 * page's title on the default EventBus so a listener can update its header.
 */
package com.jallaro.community.view.fragment

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusSettingTittleEntity
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.PrivacyActivity

import org.greenrobot.eventbus.EventBus

class AboutUsFragment : BasicFragment() {
    private lateinit var versionTv: TextView
    private lateinit var privacyTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(R.layout.fragment_setting_about_us_layout, container, false)
        versionTv = mView.findViewById(R.id.tv_about_us_version_text)
        privacyTv = mView.findViewById(R.id.tv_about_us_privacy)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Prefixes the version name with "v", so "1.2.0" shows as "v1.2.0".
        versionTv.text = "v${Utils.getVersionName(requireContext())}"
        ruleTV(requireContext(), privacyTv)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(BusSettingTittleEntity(R.string.my_setting_about_us))
    }

    /**
     * Makes two fixed character ranges of the about_us_privacy string clickable, and each range
     * opens PrivacyActivity with a different argument.
     */
    private fun ruleTV(context: Context, tv: TextView) {
        val sb = SpannableStringBuilder(context.getString(R.string.about_us_privacy))
        val pCs1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startAction(context, 1)
            }
        }

        val sCs1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startAction(context, 0)
            }
        }
        // The offsets are hard-coded, so they must stay in line with the string resource text in
        // every translation. Otherwise the spans cover the wrong characters, and setSpan throws if
        // the text is shorter than 16 characters.
        sb.setSpan(pCs1, 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(sCs1, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(sb, TextView.BufferType.SPANNABLE)
    }
}
