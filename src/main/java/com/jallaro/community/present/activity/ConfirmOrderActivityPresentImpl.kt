/*
 * Handles payment on the order-confirmation screen. pay asks the server for Alipay or WeChat
 * payment data for an order and hands it to the matching SDK, and searchPayOrder fetches the
 * order's payment state for the view. The Alipay path ends in alipayAction, which runs the SDK
 * flow on a worker thread and then calls searchPayOrder. Every callback shares the context and the
 * view. release nulls both, after which no new request starts and pending callbacks skip their
 * view calls.
 */
package com.jallaro.community.present.activity

import android.app.Activity
import android.content.Context
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.entity.responseentity.WeChatPayInfo
import com.jallaro.community.enums.PayType
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.model.NetWorkModel
import com.jallaro.community.interfaces.present.ConfirmOrderActivityPresent
import com.jallaro.community.interfaces.view.activity.ConfirmOrderActivityView
import com.jallaro.community.model.NetWorkModelImpl
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class ConfirmOrderActivityPresentImpl(_context: Context, _confirmOrderActivityView: ConfirmOrderActivityView) : ConfirmOrderActivityPresent {

    private var netWorkModel: NetWorkModel

    /**
     * Nullable so release can detach it; every use is a safe call, so a callback that arrives
     * after release leaves the view alone.
     */
    var confirmOrderActivityView: ConfirmOrderActivityView? = null
    /**
     * Passed to each request's transformer and observer, and cast to an Activity for the Alipay
     * flow.
     */
    private var context: Context? = null

    init {
        context = _context
        confirmOrderActivityView = _confirmOrderActivityView
        netWorkModel = NetWorkModelImpl()
    }

    /**
     * Does nothing for an empty order id, after release, or for a type matching neither
     * PayType.ALIPAY nor PayType.WEIXIN_PAY.
     */
    override fun pay(type: Int, _orderId: String) {
        if (_orderId.isEmpty()) {
            return
        }
        context?.let {
            when (type) {
                PayType.ALIPAY.type -> {
                    HttpUtils.getRetrofit().aliPay(_orderId)
                            .compose(HttpUtils.ioMain())
                            .compose(ResponseTransformer.handleResult(it))
                            .subscribe(object : UserObServer<String>(it) {
                                override fun onNext(t: BaseResponse<String>) {
                                    super.onNext(t)
                                    // Inside this let, it is the signed order string from the
                                    // server and shadows the context; a null data body is ignored
                                    // even when code is non-zero.
                                    t.data?.let {
                                        // Only code 0 starts the Alipay flow; any other code shows
                                        // the server's msg instead.
                                        if (t.code == 0) {
                                            alipayAction(it, _orderId)
                                        } else {
                                            confirmOrderActivityView?.showToast(t.msg)
                                        }
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    // Here it is the context again, because this override sits
                                    // outside the data let.
                                    confirmOrderActivityView?.showToast(it, e.message.toString())
                                }
                            })
                }
                PayType.WEIXIN_PAY.type -> {
                    HttpUtils.getRetrofit().weChatPay(_orderId)
                            .compose(HttpUtils.ioMain())
                            .compose(ResponseTransformer.handleResult(it))
                            .subscribe(object : UserObServer<WeChatPayInfo>(it) {
                                override fun onNext(t: BaseResponse<WeChatPayInfo>) {
                                    super.onNext(t)
                                    // The named lambda keeps it bound to the context for
                                    // createWXAPI and the toast below; each PayReq field is copied
                                    // one to one from the server's reply.
                                    t.data?.let { weChatInfo ->
                                        val request = PayReq().apply {
                                            appId = weChatInfo.appid
                                            partnerId = weChatInfo.partnerid
                                            prepayId = weChatInfo.prepayid
                                            nonceStr = weChatInfo.noncestr
                                            timeStamp = weChatInfo.timestamp
                                            packageValue = weChatInfo.mypackage
                                            sign = weChatInfo.sign
                                            extData = "app data" // optional
                                        }
                                        val api = WXAPIFactory.createWXAPI(it, request.appId)
                                        api.registerApp(request.appId)
                                        // The request is sent only when the installed WeChat
                                        // reports a supported API level at or above the SDK's pay
                                        // minimum; otherwise a toast replaces it, and the payment
                                        // result does not come back to this method.
                                        if (api.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
                                            api.sendReq(request)
                                        } else {
                                            confirmOrderActivityView?.showToast(it, "版本过低或未安装微信")
                                        }
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    confirmOrderActivityView?.showToast(it, "错误")
                                }
                            })
                }
            }
        }

    }

    /**
     * Called through the presenter interface and also from alipayAction's worker thread after the
     * Alipay flow returns; a null or empty id gets a toast instead of a request, and a null data
     * body never reaches refreshUIView.
     */
    override fun searchPayOrder(_orderId: String?) {
        Log.e("searchOrderDetail", "searchOrderDetail")
        if (_orderId.isNullOrEmpty()) {
            confirmOrderActivityView?.showToast(context!!, "orderId is empty")
            return
        }
        context?.let {
            HttpUtils.getRetrofit().queryPayOrder(_orderId)
                    .compose(HttpUtils.ioMain())
                    .compose(ResponseTransformer.handleResult(it))
                    .subscribe(object : UserObServer<PayOrderInfo>(it) {
                        override fun onNext(t: BaseResponse<PayOrderInfo>) {
                            super.onNext(t)
                            t.data?.let {
                                confirmOrderActivityView?.refreshUIView(it)
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            confirmOrderActivityView?.showToast(e.message, true)
                        }
                    })
        }

    }

    override fun searchOrderRefundState(_orderId: String?) {

    }

    /**
     * PayTask.payV2 blocks while the Alipay flow runs, so it is called on a new thread, never the
     * main thread; the context must be an Activity or the cast throws. It is taken here, before
     * the thread starts, so a release meanwhile can't null it; after release nothing is paid.
     */
    internal fun alipayAction(data: String, orderId: String) {
        val activity = context as Activity? ?: return
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            //调用支付接口
            val result = alipay.payV2(data, true)

            // Any result that carries resultStatus, success or not, triggers a server query, so
            // the order state shown comes from the server and not from the status value, which is
            // never read here.
            if (result.containsKey("resultStatus")) {
                searchPayOrder(orderId)
            }
        }
        Thread(payRunnable).start()
    }

    /**
     * Requests already in flight still complete, but their callbacks then find a null view and a
     * null context, so they change nothing on screen and start no Alipay flow.
     */
    override fun release() {
        context = null
        confirmOrderActivityView = null
    }
}
