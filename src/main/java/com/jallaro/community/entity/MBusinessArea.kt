/*
 * Snapshots a BusinessArea's center coordinates and name into vals; a null centerPoint throws
 * during construction.
 */
package com.jallaro.community.entity

import com.amap.api.services.geocoder.BusinessArea

// BusinessArea-商圈信息
class MBusinessArea(businessArea: BusinessArea) {
    val baPLat = businessArea.centerPoint.latitude
    val baPLng = businessArea.centerPoint.longitude
    val businessName = businessArea.name //: String?
}
