/*
 * Snapshots an AMap AoiItem's fields into read-only vals, splitting its center point into latitude
 * and longitude.
 */
package com.jallaro.community.entity

import com.amap.api.services.geocoder.AoiItem

class MAoiItem(aoiItem: AoiItem) {
    val aoiAdCode = aoiItem.adCode //: String
    val aoiArea = aoiItem.aoiArea //: Float?
    /**
     * No null check on aoiCenterPoint, so a null center throws here.
     */
    val aoiLat = aoiItem.aoiCenterPoint.latitude //: Double
    val aoiLng = aoiItem.aoiCenterPoint.longitude //: Double
    val aoiId = aoiItem.aoiId //: String
    val aoiName = aoiItem.aoiName //: String
}
