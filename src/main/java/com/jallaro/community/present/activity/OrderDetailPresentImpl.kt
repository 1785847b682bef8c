/*
 * Presenter for the order-detail screen: each operation checks its arguments, calls a Retrofit
 * endpoint from HttpUtils, composes ioMain and then handleResult, and hands the result to the view
 * through a UserObServer. searchOrderDetail caches the loaded order and its placeId. cancelOrder
 * and downParkLock read that cached order, and searchParkOpenTime needs placeId, so a successful
 * searchOrderDetail must come first. Lowering the park lock and contracting both reload the order
 * afterwards, on success or failure, so the screen follows server state. searchParkOpenTime fills
 * endHour and endMin, which isGetEndTime checks before the view builds its time picker.
 */
package com.jallaro.community.present.activity

import android.content.Context
import android.util.Log

import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.requestentity.OrderContractReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.ParkTimeInfo
import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.enums.OrderCancelType
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.OrderDetailPresent
import com.jallaro.community.interfaces.view.activity.OrderDetailActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.FreeOrderResultActivity

import java.util.Calendar

/**
 * Context and view are kept in nullable vars so release can drop them.
 */
class OrderDetailPresentImpl(_context: Context, _orderDetailActivityView: OrderDetailActivityView) :
    OrderDetailPresent {
    var context: Context? = _context
    var orderDetailActivityView: OrderDetailActivityView? = _orderDetailActivityView
    /**
     * Empty until searchOrderDetail loads an order; searchParkOpenTime refuses to run while it is
     * empty.
     */
    private var placeId: String = ""
    private var endTimeStr: String = ""
    /**
     * A value of -1 in endHour or endMin means the park's end time has not been fetched yet;
     * isGetEndTime needs both to be set.
     */
    private var endHour = -1
    private var endMin = -1

    /**
     * Starts as a blank OrderEntity rather than null, so downParkLock's null check passes before
     * any load; it is replaced by the server's order and set to null by release.
     */
    var orderEntity: OrderEntity? = OrderEntity()

    override fun searchOrderDetail(_orderId: String?) {
        Log.e("searchOrderDetail", "searchOrderDetail")

        // isNullOrEmpty smart-casts _orderId to a non-null String for the request below.
        if (_orderId.isNullOrEmpty()) {
            orderDetailActivityView?.showToast(context!!, "orderId is empty")
            return
        }

        HttpUtils.getRetrofit().queryOrderById(_orderId)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<OrderEntity>(context!!) {
                override fun onNext(t: BaseResponse<OrderEntity>) {
                    super.onNext(t)
                    val data = t.data
                    if (data != null) {
                        // Cache placeId and the order before refreshing the view, so later calls
                        // such as searchParkOpenTime and cancelOrder use this order.
                        placeId = data.placeId
                        orderEntity = data
                        orderDetailActivityView?.refreshUIView(data)
                    } else {
                        orderDetailActivityView?.showToast(context!!, "data is empty")
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    orderDetailActivityView?.showToast(context!!, e.message)
                }
            })
    }

    override fun cancelOrder(_orderId: String?) {
        Log.e("searchOrderDetail", "searchOrderDetail")
        if (_orderId.isNullOrEmpty()) {
            orderDetailActivityView?.showToast(context!!, "orderId is empty")
            return
        }
        HttpUtils.getRetrofit().cancelParkOrder(_orderId)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context!!) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    // The cancel type depends on how long ago the cached order began, measured at
                    // the moment the server confirms the cancel.
                    val timeInMillis = Calendar.getInstance().timeInMillis

                    // beginTime is compared directly with epoch milliseconds, so 15 minutes is
                    // 900,000 ms. Example: now 1,000,960,000 and beginTime 1,000,000,000 gives
                    // 960000 > 900000, so USER_CANCEL_OVER_15. Throws if
                    // orderEntity was released or never loaded.
                    val state = if (timeInMillis - orderEntity?.beginTime!! > 15 * 60 * 1000) {
                        OrderCancelType.USER_CANCEL_OVER_15
                    } else {
                        OrderCancelType.USER_CANCEL_IN_15
                    }
                    orderDetailActivityView?.jump2CancelOrder(state)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed cancel reloads the order so the screen shows whatever state the
                    // server kept.
                    searchOrderDetail(_orderId)
                    orderDetailActivityView?.showToast(context!!, e.message)
                }
            })
    }

    override fun downParkLock(_orderId: String?) {
        Log.e("downParkLock", "downParkLock")
        if (_orderId.isNullOrEmpty() || orderEntity == null) {
            orderDetailActivityView?.showToast(context!!, "parameters is empty")
            return
        }
        // The locker ids sent come from the cached order, so they are blank until
        // searchOrderDetail has loaded it.
        HttpUtils.getRetrofit().downParkLock(_orderId, orderEntity!!.lockerIds)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context!!) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    // Reload after lowering the lock so the view shows the order's new state.
                    searchOrderDetail(_orderId)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    searchOrderDetail(_orderId)
                    orderDetailActivityView?.showToast(context!!, e.message)
                }
            })
    }

    override fun searchParkOpenTime() {
        Log.e("searchParkOpenTime", "searchParkOpenTime")
        if (placeId.isEmpty()) {
            orderDetailActivityView?.showToast(context!!, "parameters is empty")
            return
        }
        HttpUtils.getRetrofit().getParkOpenCloseTime(placeId)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<ParkTimeInfo>(context!!) {
                override fun onNext(t: BaseResponse<ParkTimeInfo>) {
                    super.onNext(t)
                    // endDate is taken as epoch milliseconds and only its 24-hour hour and minute
                    // are kept. t.data!! throws if the response has no data.
                    val calendar = Utils.millisecondToCalendar(t.data!!.endDate)
                    endHour = calendar.get(Calendar.HOUR_OF_DAY)
                    endMin = calendar.get(Calendar.MINUTE)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    orderDetailActivityView?.showToast(context!!, e.message)
                }
            })
    }

    /**
     * Returns true, after telling the view to build its picker, only once both end values are
     * known; false lets the caller fetch them first.
     */
    override fun isGetEndTime(): Boolean {
        if (endHour != -1 && endMin != -1) {
            orderDetailActivityView?.initTimePicker(endHour, endMin)
            return true
        }
        return false
    }

    override fun contractOrder(_orderId: String?, _endTimeStr: String?) {
        Log.e("contractOrder", "contractOrder")
        if (_orderId.isNullOrEmpty() || _endTimeStr.isNullOrEmpty()) {
            orderDetailActivityView?.showToast(context!!, "parameters is empty")
            return
        }
        val req = OrderContractReq()
        req.orderId = _orderId
        // The user-picked time string is turned into milliseconds by Utils.minHourStr2Milliseconds
        // for the request's endTime.
        req.endTime = Utils.minHourStr2Milliseconds(_endTimeStr)

        HttpUtils.getRetrofit().orderContract(req)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context!!) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    searchOrderDetail(_orderId)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    searchOrderDetail(_orderId)
                    orderDetailActivityView?.showToast(context!!, e.message)
                }
            })
    }


    override fun createPayOrder(_orderId: String?) {
        Log.e("createPayOrder", _orderId.toString())

        if (_orderId.isNullOrEmpty()) {
            orderDetailActivityView?.showToast(context!!, "parameters is empty")
            return
        }

        HttpUtils.getRetrofit().createPayOrder(_orderId)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<PayOrderInfo>(context!!) {
                override fun onNext(t: BaseResponse<PayOrderInfo>) {
                    super.onNext(t)

                    // code 15: the order was settled free of charge
                    if (t.code == 15) {
                        // A free order skips payment and opens the free-order result screen
                        // directly.
                        FreeOrderResultActivity.startAction(context!!)
                    } else {
                        val payOrderInfo = t.data
                        // Any other success code needs PayOrderInfo to continue to payment;
                        // without it only a toast is shown.
                        if (payOrderInfo == null) {
                            orderDetailActivityView?.showToast(context!!, "data null")
                        } else {
                            orderDetailActivityView?.jump2PayOrder(payOrderInfo)
                        }
                    }

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    orderDetailActivityView?.showToast(context!!, e.message)
                }
            })
    }

    /**
     * Stores the chosen end time string; contractOrder takes its time as a parameter instead.
     */
    override fun setEndTime(endTImeStr: String) {
        endTimeStr = endTImeStr
    }

    /**
     * Drops references to the context, view and cached order when the screen ends; later callbacks
     * that use context!! or orderEntity!! would then throw.
     */
    override fun release() {
        context = null
        orderDetailActivityView = null
        orderEntity = null
    }
}
