/*
 * Unlike most screen contracts here, does not extend BaseView; it receives AMap input tips and a
 * LatLng position.
 */
package com.jallaro.community.interfaces.view.activity

import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.help.Tip

/**
 * 地图搜索界面供view层调用的接口
 */
interface HomeSearchActivityView {
    fun updateTipsList(tipsList:ArrayList<Tip>)

    fun updateNowLocation(latLng:LatLng)
}
