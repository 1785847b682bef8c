/*
 * Loads the user's license plates, converts them into CarNumberInfo items for the view, and sets a
 * plate as default or deletes one. Each call builds a Retrofit request, passes it through
 * ResponseTransformer.handleResult and HttpUtils.ioMain, and subscribes a UserObServer. After
 * success, setPlateDefault and deletePlate both reload the whole list with getMyAllPlate. The view
 * is therefore refreshed from the server, not edited locally.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.entity.requestentity.IDRequest
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.SelectPlateAllData
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.MyCarActivityPresent
import com.jallaro.community.interfaces.view.activity.MyCarActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

import java.util.ArrayList

class MyCarActivityPresentImpl(
    _context: Context?, _myCarActivityView: MyCarActivityView
) : MyCarActivityPresent {

    private var context: Context? = _context

    private var myCarActivityView: MyCarActivityView? = _myCarActivityView

    /**
     * Here handleResult is applied before ioMain, the reverse of the order used by the other two
     * requests in this file. context!! requires that release has not yet run.
     */
    override fun getMyAllPlate() {
        HttpUtils.getRetrofit().selectAllPlate()
            .compose(ResponseTransformer.handleResult(context!!))
            .compose(HttpUtils.ioMain())
            .subscribe(object : UserObServer<ArrayList<SelectPlateAllData>>(context!!) {
                override fun onNext(t: BaseResponse<ArrayList<SelectPlateAllData>>) {
                    super.onNext(t)
                    // t.data may be null, and adapterCarNumInfo turns that into an empty list.
                    myCarActivityView?.refreshCarList(adapterCarNumInfo(t.data))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed load gives the view null rather than an empty list. This keeps a
                    // failure distinct from an account that has no plates.
                    myCarActivityView?.refreshCarList(null)
                }
            })

    }

    override fun setPlateDefault(id: Int) {
        // The plate id is wrapped in IDRequest, the body that both setPlateDefault and deletePlate
        // send.
        val mIDRequest = IDRequest(id)
        HttpUtils.getRetrofit().setPlateDefault(mIDRequest).compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    // Reloading from the server updates every plate's isDefault flag at once
                    // instead of patching the list here.
                    getMyAllPlate()
                }
            })
    }

    override fun deletePlate(id: Int) {
        val mIDRequest = IDRequest(id)
        HttpUtils.getRetrofit().deletePlate(mIDRequest).compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    // After a delete the list is fetched again, so the removed plate drops out of
                    // whatever the server returns.
                    getMyAllPlate()
                }
            })
    }

    /**
     * Maps each server record, in order, to a CarNumberInfo; null or empty input gives an empty
     * list. A status of 1 marks the default plate and a newEnergy of 1 marks a new-energy plate;
     * any other value gives false. For example, status 1 with newEnergy 0 yields isDefault true
     * and isNewEnergy false.
     */
    override fun adapterCarNumInfo(dataList: ArrayList<SelectPlateAllData>?): ArrayList<CarNumberInfo> {
        val carNumberInfoList = ArrayList<CarNumberInfo>()
        dataList?.let {
            if (it.isNotEmpty()) {
                val length = it.size
                var info: CarNumberInfo
                var plateData: SelectPlateAllData
                for (index in 0 until length) {
                    plateData = it[index]
                    info = CarNumberInfo(plateData.plate)
                    info.isDefault = plateData.status == 1
                    info.isNewEnergy = plateData.newEnergy == 1
                    info.id = plateData.id
                    carNumberInfoList.add(info)
                }
            }
        }
        return carNumberInfoList
    }

    override fun release() {
        context = null
        myCarActivityView = null
    }
}
