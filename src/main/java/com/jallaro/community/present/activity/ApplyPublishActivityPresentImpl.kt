/*
 * Lets the user publish a parking spot together with its map position. A one-shot device fix, or a
 * LatLng chosen by the caller, starts a reverse geocode and a POI search at the same time. Both
 * callbacks feed getMapInfo, which writes a JSON description of the place into the request's
 * mapData only once both answers are in. applyPublish binds the view's clicks to a throttled chain
 * that checks the phone number, posts the request on the IO scheduler and reports the outcome to
 * the view. The search listeners are registered in init, and release detaches the view, the
 * context and the location client.
 */
package com.jallaro.community.present.activity

import android.content.Context
import android.util.Log
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.jallaro.community.R
import com.jallaro.community.entity.MapInfoEntity
import com.jallaro.community.entity.requestentity.ApplyPublishReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.model.GeocodeSearchModel
import com.jallaro.community.interfaces.model.PoiSearchModel
import com.jallaro.community.interfaces.present.ApplyPublishActivityPresent
import com.jallaro.community.interfaces.view.activity.ApplyPublishActivityView
import com.jallaro.community.model.GeocodeSearchModelImpl
import com.jallaro.community.model.PoiSearchModelImpl
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.InfoUtils
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ApplyPublishActivityPresentImpl(_context: Context,
                                      _applyPublishActivityView: ApplyPublishActivityView) :
    ApplyPublishActivityPresent,
    AMapLocationListener,
    GeocodeSearchModelImpl.OnSearchResult,
    PoiSearchModelImpl.OnPoiSearchResult {
    private var context: Context? = _context
    private var applyPublishActivityView: ApplyPublishActivityView? = _applyPublishActivityView
    private var option: AMapLocationClientOption ?= null
    private var locationClient:  AMapLocationClient ?= null
    private var geocodeSearchModel: GeocodeSearchModel ?= GeocodeSearchModelImpl(_context)
    private var poiModel: PoiSearchModel ?= PoiSearchModelImpl(_context)
    private var mapDataStr: String = ""
    /**
     * These hold the latest POI and reverse-geocode answers for the current point; getMapInfo
     * needs both to be non-null, and clearMapInfo resets them for each new search.
     */
    private var poiFirstItem: PoiItem ?= null
    private var reGeCodeResult: RegeocodeResult ?= null
    /**
     * The reverse-geocode callback overwrites these before getMapInfo reads them, because
     * getMapInfo needs reGeCodeResult, and that is set in the same call.
     */
    private var cLat: Double ?= -1000.0
    private var cLng: Double ?= -1000.0
    private var applyPublishReq: ApplyPublishReq = ApplyPublishReq()

    init {
        geocodeSearchModel?.setSearchResultListener(this)
        poiModel?.setResultListener(this)
    }

    override fun applyPublish(view: View) {
        // After release (an answer arriving once the screen has closed) nothing is bound again.
        val c = context ?: return
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS)
            .takeWhile { it ->
                //查看手机号是否可以
                val isPhoneValid: Boolean =
                    InfoUtils.isPhoneNumber(applyPublishReq.phone)
                if (!isPhoneValid) {
                    applyPublishActivityView?.showToast(context!!,
                        context!!.getString(R.string.error_phone_number))
                }else applyPublishActivityView?.showProgressDialog(context!!)
                isPhoneValid
            }
            .observeOn(Schedulers.io())
            .flatMap { HttpUtils.getRetrofit().publishMyPark(applyPublishReq) }
            .observeOn(AndroidSchedulers.mainThread()).compose(ResponseTransformer.handleResult(c))
            .subscribe(object : UserObServer<String>(context) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    applyPublishActivityView?.dismissDialog()
                    applyPublishActivityView?.applyResult(true, null)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    //重新订阅点击事件
                    applyPublish(view)
                    applyPublishActivityView?.dismissDialog()
                    applyPublishActivityView?.applyResult(false, e)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Completion here follows a rejected phone number, so binding again keeps the
                    // view clickable.
                    applyPublish(view)
                }
            })
    }

    override fun searchLocation() {
        // A client from an earlier call is destroyed before it is replaced.
        locationClient?.onDestroy()
        option = AMapLocationClientOption()
        locationClient = AMapLocationClient(context)
        // These options make the client deliver a single fix instead of repeated updates, so each
        // call leads to at most one search.
        option?.isOnceLocation = true
        option?.isOnceLocationLatest = true
        locationClient?.setLocationOption(option)
        locationClient?.setLocationListener(this)
        locationClient?.startLocation()
    }

    override fun searchLocation(latLng: LatLng) {
        // Clearing first stops answers for an earlier point from being combined with new ones,
        // since the two searches below reply independently and in either order.
        clearMapInfo()
        geocodeSearchModel?.searchReGeocodeResult(latLng, false)
        poiModel?.poiSearch(latLng)
    }

    override fun setApplyPublishReq(applyPublishReq: ApplyPublishReq) {
        this.applyPublishReq = applyPublishReq
    }

    private fun clearMapInfo() {
        poiFirstItem = null
        reGeCodeResult = null
    }

    /**
     * The location is asserted non-null, so a null callback throws here. A failed fix (non-zero
     * error code, e.g. no permission or no GPS) carries no place and starts no search.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location!!.errorCode != 0) return
        Log.d("searchLocation", "${location.latitude}, ${location.longitude}")
        searchLocation(LatLng(location.latitude,location.longitude))
    }

    override fun release() {
        context = null
        applyPublishActivityView = null
        locationClient?.setLocationListener(null)
        locationClient?.onDestroy()
        locationClient = null
        geocodeSearchModel = null
    }

    override fun geoResultResult(gecodeResult: GeocodeResult?) {
        Log.d("mapInfo", gecodeResult.toString())
    }

    override fun reGeoResultResult(reGecodeResult: RegeocodeResult?) {
        // The coordinates come from the query's point, not from the returned address.
        cLat = reGecodeResult?.regeocodeQuery?.point?.latitude
        cLng = reGecodeResult?.regeocodeQuery?.point?.longitude
        reGeCodeResult = reGecodeResult
        applyPublishActivityView?.setMapInfoStr(reGecodeResult!!.regeocodeAddress)
        applyPublishActivityView?.setLocationLatLng(LatLng(cLat!!, cLng!!))
        getMapInfo()
    }

    override fun poiSearchResult(poiResult: PoiResult?) {
        // Only the first POI is kept; the result must be non-null and hold at least one POI,
        // otherwise this line throws.
        poiFirstItem = poiResult!!.pois[0]
        getMapInfo()
        Log.d("poiSearchResult","name:" + poiFirstItem?.title + "   address:"
                + poiFirstItem?.snippet + "  poiId:" + poiFirstItem?.poiId)

    }
    private fun getMapInfo() {
        if (null != poiFirstItem && null != reGeCodeResult) {
            mapDataStr = Gson().toJson(MapInfoEntity(cLat!!, cLng!!,
                reGeCodeResult?.regeocodeAddress, poiFirstItem))
            applyPublishReq.mapData = mapDataStr
            Log.e("mapDataStr", mapDataStr)
            // This reassigns the same object, so mapData is already on the request that the next
            // applyPublish click sends.
            setApplyPublishReq(applyPublishReq)
        }
        // This runs whether or not mapData was rebuilt, so it may log the value from an earlier
        // search.
        Log.d("getMapInfo", mapDataStr)
    }
}
