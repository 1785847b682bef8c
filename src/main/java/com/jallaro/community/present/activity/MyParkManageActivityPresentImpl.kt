/*
 * Lists the parking places the user manages and switches a place open or closed.
 * searchMyManagePublish fetches the list and hands it to the view. closeOpenPark sends a
 * ParkOpenCloseReq and then calls searchMyManagePublish again, whether the request succeeds or
 * fails. Both requests go through HttpUtils.ioMain and ResponseTransformer.handleResult into a
 * UserObServer.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.requestentity.ParkOpenCloseReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.MyParkManage
import com.jallaro.community.entity.responseentity.ParkOpenCloseInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.MyParkManageActivityPresent
import com.jallaro.community.interfaces.view.activity.MyParkManageActivityView
import com.jallaro.community.network.ApiException
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class MyParkManageActivityPresentImpl(
    _context: Context,
    _myParkManageActivityView: MyParkManageActivityView
) : MyParkManageActivityPresent {

    private var context: Context? = _context
    private var myParkManageActivityView: MyParkManageActivityView? = _myParkManageActivityView

    override fun searchMyManagePublish() {
        HttpUtils.getRetrofit().getMyParkInfo().compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<List<MyParkManage>>(context!!) {

                override fun onNext(t: BaseResponse<List<MyParkManage>>) {
                    super.onNext(t)
                    // t.data goes to the view unchanged, null included.
                    myParkManageActivityView?.refreshUIView(t.data)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A 500 code produces no toast here, and every other code shows its message.
                    // The cast assumes that handleResult delivers errors as ApiException.
                    if ((e as ApiException).code != 500) {
                        myParkManageActivityView?.showToast(context!!, e.message)
                    }
                }
            })
    }

    /**
     * placeId and openState are sent exactly as given.
     */
    override fun closeOpenPark(placeId: String, openState: Int) {
        val parkOpenCloseReq = ParkOpenCloseReq()
        parkOpenCloseReq.placeId = placeId
        parkOpenCloseReq.openState = openState
        HttpUtils.getRetrofit().openCloseMyPark(parkOpenCloseReq).compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<ParkOpenCloseInfo>(context!!) {

                override fun onNext(t: BaseResponse<ParkOpenCloseInfo>) {
                    super.onNext(t)
                    // Success reloads the whole list rather than updating one item, and the
                    // ParkOpenCloseInfo in the response is not read.
                    searchMyManagePublish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Reloading after a failure as well keeps the list in line with the server
                    // when the change was rejected. The toast is shown as well.
                    searchMyManagePublish()
                    myParkManageActivityView?.showToast(context!!, e.message)
                }
            })
    }

    override fun release() {
        context = null
        myParkManageActivityView = null
    }
}
