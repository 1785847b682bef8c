/*
 * Runs paged AMap POI searches inside a circle around a point, limited to the city and type from
 * InfoUtils. Non-empty results go to a registered OnPoiSearchResult; when none is set they are
 * posted as an EventBusMapInfo on the default EventBus. Each call creates its own PoiSearch whose
 * listener delegates to this class through Kotlin class delegation. That listener overrides only
 * onPoiSearched, so it can record its call's stamp in the shared timeStamp field before the common
 * handler copies it into the event.
 */
package com.jallaro.community.model

import android.content.Context
import android.util.Log
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.interfaces.model.PoiSearchModel
import com.jallaro.community.utils.InfoUtils
import org.greenrobot.eventbus.EventBus

class PoiSearchModelImpl(context: Context) : PoiSearchModel, PoiSearch.OnPoiSearchListener {
    private var onPoiSearchResult: OnPoiSearchResult? = null

    /**
     * Caller's stamp for the search being answered, attached to results so subscribers can ignore
     * stale pages; each search's listener sets its own stamp before its result is handled.
     */
    private var timeStamp = 0L

    private var mContext: Context? = context

    override fun release() {
        mContext = null
        onPoiSearchResult = null
    }

    override fun poiSearch(latLng: LatLng, radius: Int, pageNum: Int, pageSize: Int, stamp: Long) {
        // The keyword is empty, so matches are chosen by type and city together with the circular
        // bound set below.
        val query = PoiSearch.Query(
            "",
            InfoUtils.getSearchTypeStr(), InfoUtils.getCity()
        )
        query.isCityLimit = true
        query.pageNum = pageNum
        query.pageSize = pageSize
        val poiSearch = PoiSearch(mContext, query)
        poiSearch.bound = PoiSearch.SearchBound(
            LatLonPoint(latLng.latitude, latLng.longitude),
            radius
        )
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener by this {
            override fun onPoiSearched(poiResult: PoiResult?, errorCode: Int) {
                // This is written just before the shared handler runs, so the handler reads this
                // search's stamp. For example, a search started with stamp 7 posts its event with
                // timeStamp 7.
                timeStamp = stamp
                this@PoiSearchModelImpl.onPoiSearched(poiResult, errorCode)
            }
        })
        poiSearch.searchPOIAsyn()
    }


    /**
     * A null result or an empty POI list is dropped without a callback or event. errorCode is not
     * checked here.
     */
    override fun onPoiSearched(poiResult: PoiResult?, errorCode: Int) {
        val size = poiResult?.pois?.size
        Log.e("onPoiSearched", "size:$size")
        if (size != null && size > 0) {
            val bus = EventBusMapInfo(MapInfoType.POI_SEARCH_DATA)
            bus.timeStamp = timeStamp
            bus.poiResult = poiResult
            onPoiSearchResult?.let {
                it.poiSearchResult(poiResult)
            } ?: let {
                EventBus.getDefault().post(bus)
            }
        }
    }


    interface OnPoiSearchResult {
        fun poiSearchResult(poiResult: PoiResult?)
    }


    override fun setResultListener(onPoiSearchResult: OnPoiSearchResult?) {
        this.onPoiSearchResult = onPoiSearchResult
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, errorCode: Int) {

    }
}
