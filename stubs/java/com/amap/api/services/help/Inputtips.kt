/*
 * Stand-in for AMap search SDK (com.amap.api:search) classes com.amap.api.services.help Inputtips,
 * InputtipsQuery and Tip: input tips are places of the place file (see core.Places) whose name or
 * address holds the typed text, of the query's type and city; answered with code 1000 (success).
 */
package com.amap.api.services.help

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class Inputtips(context: Context?, private val query: InputtipsQuery) {
    private var listener: InputtipsListener? = null

    fun setInputtipsListener(listener: InputtipsListener?) {
        this.listener = listener
    }

    fun requestInputtipsAsyn() {
        val tips = Places.all.filter {
            Places.keywordMatches(it, query.keyword) && Places.typeMatches(it, query.type) &&
                (!query.cityLimit || Places.cityMatches(it, query.city))
        }.take(MAX_TIPS).map {
            Tip(it.name, it.province + it.city + it.district, it.address, LatLonPoint(it.latitude, it.longitude), it.type)
        }
        Places.post { listener?.onGetInputtips(ArrayList(tips), 1000) }
    }

    interface InputtipsListener {
        fun onGetInputtips(tipList: MutableList<Tip>?, rCode: Int)
    }

    private companion object {
        const val MAX_TIPS = 10
    }
}

class InputtipsQuery(internal val keyword: String, internal val city: String?) {
    var cityLimit = false
    var type: String? = null
}

/** The app reads a tip both as properties and through getName(), getDistrict()... */
class Tip(
    @get:JvmName("nameProperty") val name: String,
    @get:JvmName("districtProperty") var district: String,
    @get:JvmName("addressProperty") val address: String,
    @get:JvmName("pointProperty") val point: LatLonPoint,
    @get:JvmName("typeCodeProperty") val typeCode: String
) {
    fun getName(): String = name
    fun getDistrict(): String = district
    fun getAddress(): String = address
    fun getPoint(): LatLonPoint = point
    fun getTypeCode(): String = typeCode
}
