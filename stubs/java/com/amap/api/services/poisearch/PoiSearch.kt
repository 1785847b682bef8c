/*
 * Stand-in for AMap search SDK (com.amap.api:search) class com.amap.api.services.poisearch.PoiSearch
 * with its Query, SearchBound and OnPoiSearchListener: searches the place file (see core.Places) by
 * keyword, type, city and distance, and answers 1000 (success) with one page of places.
 */
package com.amap.api.services.poisearch

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class PoiSearch(context: Context?, private val query: Query) {
    /** With a bound only places within its range are found, nearest first, each with its distance. */
    var bound: SearchBound? = null
    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    fun searchPOIAsyn() {
        val searchBound = bound
        var found = Places.all.filter {
            Places.keywordMatches(it, query.keyword) && Places.typeMatches(it, query.category) &&
                (!query.isCityLimit || Places.cityMatches(it, query.city))
        }.map { it to if (searchBound == null) -1 else Places.distance(searchBound.center, it).toInt() }
        if (searchBound != null) found = found.filter { it.second <= searchBound.range }.sortedBy { it.second }
        val page = found.drop((maxOf(query.pageNum, 1) - 1) * query.pageSize).take(query.pageSize)
        val result = PoiResult(ArrayList(page.map { Places.poiItem(it.first, it.second) }))
        Places.post { listener?.onPoiSearched(result, 1000) }
    }

    class Query(internal val keyword: String?, internal val category: String?, internal val city: String?) {
        var isCityLimit = false
        /** The same flag; the app has written it both ways. */
        var cityLimit: Boolean
            get() = isCityLimit
            @JvmName("setCityLimitProperty") set(value) {
                isCityLimit = value
            }
        /** Pages count from 1. */
        var pageNum = 1
        var pageSize = 20
    }

    class SearchBound(internal val center: LatLonPoint, internal val range: Int)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, errorCode: Int)
        fun onPoiItemSearched(item: com.amap.api.services.core.PoiItem?, errorCode: Int)
    }
}
