/*
 * Backs an address-picking screen by turning map positions, typed text and device location into
 * updates on the attached view. Nearby searches go to a POI model and text queries go to an
 * input-tip model. Both models report back to this object, which registers itself as their
 * listener at construction. Each result list is mapped into PublishLocationListData entries
 * holding coordinates, name and address, then pushed through updatePoiList. Location fixes from
 * the AMap client arrive in onLocationChanged and move the view's marker. release drops the view,
 * context and models and destroys the location client, so it belongs last.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.jallaro.community.entity.PublishLocationListData
import com.jallaro.community.interfaces.model.InputTipsModel
import com.jallaro.community.interfaces.model.PoiSearchModel
import com.jallaro.community.interfaces.present.ApplyPublishAddressCheckActivityPresent
import com.jallaro.community.interfaces.view.activity.ApplyPublishAddressCheckActivityView
import com.jallaro.community.model.InputTipsModelImpl
import com.jallaro.community.model.PoiSearchModelImpl

class ApplyPublishAddressCheckActivityPresentImpl(
    context: Context,
    applyPublishAddressCheckActivityView: ApplyPublishAddressCheckActivityView
) : ApplyPublishAddressCheckActivityPresent, PoiSearchModelImpl.OnPoiSearchResult, InputTipsModelImpl.TipResult,
    AMapLocationListener {

    private var mContext: Context? = null
    private var mApplyPublishAddressCheckActivityView: ApplyPublishAddressCheckActivityView? = null
    private var poiSearchModel: PoiSearchModel? = null
    private var inputTipsModel: InputTipsModel? = null
    private var locationClient: AMapLocationClient? = null
    private var option: AMapLocationClientOption? = null
    /**
     * Tells the view whether a fix is the first since construction; it is cleared after the first
     * successful fix and only init sets it back, so stopLocation followed by startLocation does
     * not reset it.
     */
    private var firstLocation = true

    init {
        mContext = context
        mApplyPublishAddressCheckActivityView = applyPublishAddressCheckActivityView
        poiSearchModel = PoiSearchModelImpl(context)
        inputTipsModel = InputTipsModelImpl(context)
        firstLocation = true
        // Registering here routes results from either model into poiSearchResult and tipsResult of
        // this instance.
        poiSearchModel?.setResultListener(this)
        inputTipsModel?.setTipResultListener(this)
    }

    override fun searchPoi(latLng: LatLng, radius: Int) {
        // Nothing is returned; the model's answer is expected through poiSearchResult, the
        // listener set in init.
        poiSearchModel?.poiSearch(latLng, radius)
    }

    override fun searchTip(tipStr: String) {
        // Only query tips once at least two characters are entered
        if (tipStr.length >= 2) {
            // For "a" or an empty string nothing is sent and the view keeps its current list; for
            // "ab" the model is queried.
            inputTipsModel?.inputTipsQuery(tipStr)
        }
    }

    override fun startLocation() {
        // Option and client are built lazily and then reused, so startLocation after stopLocation
        // restarts the same client rather than creating another.
        if (option == null) {
            option = AMapLocationClientOption()
        }
        if (locationClient == null) {
            locationClient = AMapLocationClient(mContext)
        }
        locationClient?.apply {
            setLocationOption(option)
            // Inside apply, this is the client, so the qualified this is needed to pass the
            // presenter as the listener.
            setLocationListener(this@ApplyPublishAddressCheckActivityPresentImpl)
            startLocation()
        }
    }

    override fun stopLocation() {
        locationClient?.stopLocation()
    }

    override fun release() {
        mContext = null
        mApplyPublishAddressCheckActivityView = null
        poiSearchModel = null
        inputTipsModel = null
        option = null
        locationClient?.apply {
            // Detaching the listener before onDestroy keeps any further fixes from reaching this
            // presenter.
            setLocationListener(null)
            onDestroy()
        }
    }

    override fun poiSearchResult(poiResult: PoiResult?) {
        val poiItems = poiResult?.pois
        // A null result or a null or empty pois list leaves the view untouched, so whatever list
        // it showed stays.
        if (poiItems != null && poiItems.isNotEmpty()) {
            val dateList = ArrayList<PublishLocationListData>()
            for (poiItem in poiItems) {
                val data = PublishLocationListData().apply {
                    // A POI's latLonPoint gives the coordinates, its title the name and its
                    // snippet the address.
                    lat = poiItem.latLonPoint.latitude
                    lng = poiItem.latLonPoint.longitude
                    name = poiItem.title
                    address = poiItem.snippet
                }
                dateList.add(data)
                mApplyPublishAddressCheckActivityView?.updatePoiList(dateList)
            }
        }
    }

    override fun tipsResult(tipsList: List<Tip>) {
        // Mirrors poiSearchResult but reads a Tip's point, name and address; both sources feed the
        // same updatePoiList, so the view shows one list whichever search answered.
        if (tipsList != null && tipsList.isNotEmpty()) {
            val dateList = ArrayList<PublishLocationListData>()
            for (tip in tipsList) {
                val data = PublishLocationListData().apply {
                    lat = tip.point.latitude
                    lng = tip.point.longitude
                    name = tip.name
                    address = tip.address
                }
                dateList.add(data)
                mApplyPublishAddressCheckActivityView?.updatePoiList(dateList)
            }
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // A null location throws here through the non-null assertion; a failed fix (non-zero error
        // code) carries no place and is dropped. The flag passed is true only for the first fix
        // after construction.
        if (location!!.errorCode != 0) return
        mApplyPublishAddressCheckActivityView?.updateLocationMark(LatLng(location.latitude, location.longitude), firstLocation)
        if (firstLocation) {
            firstLocation = false
        }
    }
}
