/*
 * Runs AMap forward geocoding (address and city to coordinates) and reverse geocoding (point to
 * address) asynchronously. Each result is delivered twice: first to an optional OnSearchResult
 * listener, then as an EventBusMapInfo posted on the default EventBus. The class registers itself
 * as the listener of its single GeocodeSearch in init, so every answer arrives in
 * onGeocodeSearched or onRegeocodeSearched. A reverse query's isNeedToSet flag travels through a
 * map keyed by the query object and is read back using the query the result carries.
 */
package com.jallaro.community.model

import android.content.Context
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.interfaces.model.GeocodeSearchModel
import org.greenrobot.eventbus.EventBus

class GeocodeSearchModelImpl(context: Context) : GeocodeSearch.OnGeocodeSearchListener,
    GeocodeSearchModel {
    /**
     * Holds the flag of each pending reverse-geocode request by its query, so overlapping requests
     * each report their own caller's value.
     */
    private val mIsNeedToSet = HashMap<RegeocodeQuery, Boolean>()

    private var searchResult: OnSearchResult? = null

    private var mContext: Context? = context

    // 地理编码查询接口
    private var geocodeSearch: GeocodeSearch? = null

    init {
        geocodeSearch = GeocodeSearch(context)
        geocodeSearch?.setOnGeocodeSearchListener(this)
    }

    override fun onRegeocodeSearched(reGecodeResult: RegeocodeResult?, errCode: Int) {
        // Answers whose errCode is not 1000 produce neither a listener call nor a bus event.
        if (errCode == 1000) {
            val bus = EventBusMapInfo(MapInfoType.RE_GEOCODE_RESULT)
            bus.reGeocodeResult = reGecodeResult
            // The lookup and removal happen in one step. If the result is null or no entry
            // matches, remove returns null and the flag becomes false.
            bus.isNeedToSet = mIsNeedToSet.remove(reGecodeResult?.regeocodeQuery) == true
            searchResult?.reGeoResultResult(reGecodeResult)
            EventBus.getDefault().post(bus)
        }
    }

    override fun onGeocodeSearched(gecodeResult: GeocodeResult?, errCode: Int) {
        if (errCode == 1000) {
            val bus = EventBusMapInfo(MapInfoType.GEOCODE_RESULT)
            bus.geocodeResult = gecodeResult
            searchResult?.geoResultResult(gecodeResult)
            EventBus.getDefault().post(bus)
        }
    }

    /**
     * After this, the search methods reach a null geocodeSearch through safe calls and do nothing.
     * The searchResult listener stays set.
     */
    override fun release() {
        geocodeSearch?.setOnGeocodeSearchListener(null)
        geocodeSearch = null
        mContext = null
    }

    override fun searchGeocodeResult(geoStr: String, cityStr: String) {
        // 第一个参数表示地址，第二个参数表示查询城市
        val query = GeocodeQuery(geoStr, cityStr)
        geocodeSearch?.getFromLocationNameAsyn(query)// 异步地理编码请求，由地址转为坐标
    }

    override fun searchReGeocodeResult(latLng: LatLng, isNeedToSet: Boolean) {
        val query = RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 0f, "autonavi")
        // The flag is stored before the request is sent, so the entry already exists when the
        // result callback looks it up.
        mIsNeedToSet[query] = isNeedToSet
        // 设置查询参数,//第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch?.getFromLocationAsyn(query)// 设置异步逆地理编码请求
    }

    override fun setSearchResultListener(searchListener: OnSearchResult) {
        this.searchResult = searchListener
    }


    interface OnSearchResult {
        fun geoResultResult(gecodeResult: GeocodeResult?)
        fun reGeoResultResult(reGecodeResult: RegeocodeResult?)
    }
}
