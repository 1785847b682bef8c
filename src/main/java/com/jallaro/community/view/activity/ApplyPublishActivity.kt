/*
 * Collects a contact name, phone, area and detailed address for a publish application, and enables
 * submit only when all four are non-empty. Name and phone are prefilled from intent extras. The
 * presenter is created in onCreate, asked for an initial location, and given the updated
 * ApplyPublishReq on every completeness check. setMapInfoStr fills the area and address fields, a
 * point picked in ApplyPublishAddressCheckActivity triggers a new searchLocation, and onDestroy
 * releases and clears the presenter.
 */
package com.jallaro.community.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.geocoder.RegeocodeAddress
import com.jallaro.community.R
import com.jallaro.community.entity.requestentity.ApplyPublishReq
import com.jallaro.community.interfaces.present.ApplyPublishActivityPresent
import com.jallaro.community.interfaces.view.activity.ApplyPublishActivityView
import com.jallaro.community.present.activity.ApplyPublishActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener
import kotlinx.android.synthetic.main.activity_apply_publish_layout.*

/**
 * 申请发布
 */
class ApplyPublishActivity : BasicActivity(), ApplyPublishActivityView {


    // Nullable so onDestroy can drop it; every use goes through ?., so any call after onDestroy
    // does nothing.
    private var applyPublishActivityPresent: ApplyPublishActivityPresent? = null

    // -1000.0 on both axes lies outside valid latitude and longitude, marking "no location yet"
    // until setLocationLatLng replaces it.
    private var latLng: LatLng = LatLng(-1000.0, -1000.0)

    // One request instance, overwritten field by field in checkInfoComplete rather than recreated.
    private var applyPublishReq: ApplyPublishReq = ApplyPublishReq()

    companion object {
        // Empty defaults leave the fields blank, which keeps submit disabled until the user fills
        // them.
        fun startAction(
            context: Context, contactName: String = "", contactPhone: String = ""
        ) {
            var intent = Intent(context, ApplyPublishActivity::class.java)
            intent.putExtra("apply_publish_park_contact_name", contactName)
            intent.putExtra("apply_publish_park_contact_phone", contactPhone)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_publish_layout)
        val name = intent.getStringExtra("apply_publish_park_contact_name")
        val phone = intent.getStringExtra("apply_publish_park_contact_phone")

        et_apply_publish_connect_name.setText(name)
        et_apply_publish_connect_phone.setText(phone)

        // The presenter must exist before initView, because initView hands it the submit view and
        // checkInfoComplete pushes the request to it; otherwise those ?. calls would be skipped.
        val present = ApplyPublishActivityPresentImpl(this, this)
        applyPublishActivityPresent = present
        setBasePresent(present)
        initView()

        // Initial lookup with no argument; the LatLng overload is used after the user picks a
        // point.
        applyPublishActivityPresent?.searchLocation()
    }

    private fun initView() {
        //设置完整性检查
        checkInfoComplete()

        et_apply_publish_connect_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkInfoComplete()
            }
        })
        et_apply_publish_connect_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkInfoComplete()
            }
        })
        // The area field and the location row open the same picker; its result is handled in
        // onActivityResult when requestCode is 1. The area field has no text watcher of its own.
        et_apply_publish_park_area.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                ApplyPublishAddressCheckActivity.startActionForResult(this@ApplyPublishActivity)
            }
        })
        rl_apply_publish_location.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                ApplyPublishAddressCheckActivity.startActionForResult(this@ApplyPublishActivity)
            }
        })
        et_apply_publish_park_detail_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkInfoComplete()
            }
        })
        // Gives the submit view to the presenter; this activity sets no click listener on it.
        applyPublishActivityPresent?.applyPublish(tv_apply_publish_submit)
        iv_apply_publish_back.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun checkInfoComplete() {
        val connectNameStr = et_apply_publish_connect_name.text.toString()
        val connectPhoneStr = et_apply_publish_connect_phone.text.toString()
        val parkAreaStr = et_apply_publish_park_area.text.toString()
        val parkNumberStr = et_apply_publish_park_detail_address.text.toString()

        // No trimming, so a value of " " counts as filled and can enable submit.
        tv_apply_publish_submit.isEnabled = connectNameStr.isNotEmpty()
                && connectPhoneStr.isNotEmpty()
                && parkAreaStr.isNotEmpty()
                && parkNumberStr.isNotEmpty()
        //设置实体信息
        applyPublishActivityPresent?.let {
            // The same instance is passed every time, with all four fields overwritten from the
            // current text.
            it.setApplyPublishReq(applyPublishReq.apply {
                contactsName = connectNameStr
                phone = connectPhoneStr
                street = parkAreaStr
                communityName = parkNumberStr
            })
        }
    }

    override fun applyResult(isSuccess: Boolean, throwable: Throwable?) {
        if (isSuccess) {
            showToast(this, getString(R.string.network_set_success))
            finish()
        } else {
            // The message may be null when throwable or its message is null.
            showToast(this, throwable?.message)
        }
    }

    override fun setMapInfoStr(reGeocodeAddress: RegeocodeAddress) {
        // Joined without separators, so city "A", district "B" and township "C" give "ABC".
        val areaStr =
            reGeocodeAddress.city + reGeocodeAddress.district + reGeocodeAddress.township

        // Street and number, then formatAddress with the first occurrence of province, city,
        // district and township removed in that order; for example "PCDTX" becomes "X".
        val addressStr = (reGeocodeAddress.streetNumber.street
                + reGeocodeAddress.streetNumber.number
                + reGeocodeAddress.formatAddress
            .replaceFirst(reGeocodeAddress.province, "")
            .replaceFirst(reGeocodeAddress.city, "")
            .replaceFirst(reGeocodeAddress.district, "")
            .replaceFirst(reGeocodeAddress.township, ""))
        // Area is set first so that setText on the detail address, which fires its watcher, runs
        // checkInfoComplete with both values already present.
        et_apply_publish_park_area.text = areaStr
        et_apply_publish_park_detail_address.setText(addressStr)
    }

    override fun setLocationLatLng(latLng: LatLng) {
        this.latLng = latLng
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coordinates fall back to -1000.0 when an extra is missing, and that value is still
        // passed to searchLocation.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val lat = data.getDoubleExtra("apply_publish_location_lat", -1000.0)
            val lng = data.getDoubleExtra("apply_publish_location_lng", -1000.0)
            applyPublishActivityPresent?.searchLocation(LatLng(lat, lng))
            Log.d("ApplyPublishActivity", "onActivityResult:lat:" + lat + "   lng:" + lng)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release happens before the field is nulled, so the presenter can free its resources
        // while still reachable.
        applyPublishActivityPresent?.let {
            it.release()
        }
        applyPublishActivityPresent = null
    }
}
