/*
 * Copies an AMap Crossroad's direction, distance and both roads' ids and names into read-only vals
 * when constructed, so later reads don't go back to the Crossroad.
 */
package com.jallaro.community.entity

import com.amap.api.services.road.Crossroad

class MCrossroad(crossroad: Crossroad) {
    val crossroadDirection = crossroad.direction //: String?
    val crossroadDistance = crossroad.distance //: Float
    val firstRoadId = crossroad.firstRoadId //: String?
    val firstRoadName = crossroad.firstRoadName //: String?
    val secondRoadId = crossroad.secondRoadId //: String?
    val secondRoadName = crossroad.secondRoadName //: String?
}
