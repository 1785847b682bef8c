/*
 * Labels which kind of map or search result a value carries.
 */
package com.jallaro.community.enums

enum class MapInfoType {
    LOCATION_INFO,
    RE_GEOCODE_RESULT,
    GEOCODE_RESULT,
    INPUT_TIPS_DATA,
    TIP_DATA,
    POI_SEARCH_DATA
}
