/*
 * Requests AMap input tips for a keyword, limited to the city and search type that InfoUtils
 * supplies. Each query builds a fresh Inputtips object with this class as its listener. The tips
 * go to the registered TipResult if there is one; otherwise they are wrapped in an EventBusMapInfo
 * and posted on the default EventBus.
 */
package com.jallaro.community.model

import android.content.Context
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.interfaces.model.InputTipsModel
import com.jallaro.community.utils.InfoUtils
import org.greenrobot.eventbus.EventBus

class InputTipsModelImpl(context: Context) : InputTipsModel, Inputtips.InputtipsListener {

    private var tipResult: TipResult? = null

    private var mContext: Context? = context

    override fun inputTipsQuery(newText: String) {
        // 第一个参数表示提示关键字，第二个参数表示查询城市
        val inputQuery = InputtipsQuery(newText, InfoUtils.getCity())
        inputQuery.cityLimit = true
        inputQuery.type = InfoUtils.getSearchTypeStr()
        // Uses mContext, so calling this after release hands Inputtips a null context.
        val inputTips = Inputtips(mContext, inputQuery)// 初始化 Inputtips
        // 设置查询监听
        inputTips.setInputtipsListener(this)
        inputTips.requestInputtipsAsyn() //异步请求
    }

    override fun release() {
        mContext = null
    }

    override fun onGetInputtips(tipsList: MutableList<Tip>?, errorCode: Int) {
        // Each answer goes to exactly one place: the listener if it is set, otherwise the bus. Any
        // errorCode other than 1000 is dropped without notice.
        if (errorCode == 1000) {
            val bus = EventBusMapInfo(MapInfoType.INPUT_TIPS_DATA)
            // The bus event gets its own ArrayList holding the SDK's tips. The listener receives
            // the SDK's list directly.
            val list = ArrayList<Tip>()
            list.addAll(tipsList!!)
            bus.tipList = list
            tipResult?.let {
                it.tipsResult(tipsList)
            } ?: let {
                EventBus.getDefault().post(bus)
            }
        }
    }

    override fun setTipResultListener(tipResult: TipResult) {
        this.tipResult = tipResult
    }

    interface TipResult {

        fun tipsResult(tipsList: List<Tip>)

    }

}
