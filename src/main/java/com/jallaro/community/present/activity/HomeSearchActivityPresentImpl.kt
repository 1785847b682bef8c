/*
 * Connects a search screen to input-tip lookups and location updates that arrive over EventBus.
 * searchTips hands the text to InputTipsModelImpl. Results come back as EventBusMapInfo events,
 * and getTips routes them to the view by type. Registration happens at construction and must be
 * undone by release, which also releases the model.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.interfaces.present.HomeSearchActivityPresent
import com.jallaro.community.interfaces.view.activity.HomeSearchActivityView
import com.jallaro.community.model.InputTipsModelImpl

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeSearchActivityPresentImpl(
    mHomeSearchActivityView: HomeSearchActivityView,
    context: Context
) : HomeSearchActivityPresent {

    private val homeSearchActivityView: HomeSearchActivityView = mHomeSearchActivityView

    private val inputTipsModel = InputTipsModelImpl(context)

    init {
        // Registering in init means events reach the presenter from the moment it exists. Because
        // getTips is sticky, the last EventBusMapInfo posted is delivered right away.
        EventBus.getDefault().register(this)
    }

    /**
     * 设置返回地址
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getTips(mapInfo: EventBusMapInfo) {
        // latLng and tipList are read with !!, so each event must carry the field that matches its
        // type. Other types are ignored.
        when (mapInfo.type) {
            MapInfoType.LOCATION_INFO -> {
                homeSearchActivityView.updateNowLocation(mapInfo.latLng!!)
            }
            MapInfoType.INPUT_TIPS_DATA -> {
                homeSearchActivityView.updateTipsList(mapInfo.tipList!!)
            }
            else -> {}
        }
    }

    override fun searchTips(newText: String) {
        inputTipsModel.inputTipsQuery(newText)
    }

    override fun release() {
        EventBus.getDefault().unregister(this)
        inputTipsModel.release()
    }
}
