/*
 * Presenter contract that loads a park's detail by its POI id string.
 */
package com.jallaro.community.interfaces.present

interface SaveParkActivityPresent : BasePresent {
    fun searchParkDetail(poiId: String)

}
