/*
 * Stand-in for AMap search SDK (com.amap.api:search) class com.amap.api.services.poisearch.PoiResult:
 * one page of places found by the PoiSearch stand-in.
 */
package com.amap.api.services.poisearch

import com.amap.api.services.core.PoiItem

class PoiResult(val pois: ArrayList<PoiItem>)
