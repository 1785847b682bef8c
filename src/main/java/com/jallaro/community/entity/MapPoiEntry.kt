package com.jallaro.community.entity

import com.amap.api.services.poisearch.PoiResult

/**
 * POI记录
 */
data class MapPoiEntry(
    val poiResult: PoiResult,
    val timeStamp: Long
)
