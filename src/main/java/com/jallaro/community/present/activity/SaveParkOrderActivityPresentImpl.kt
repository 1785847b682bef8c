/*
 * Drives the ordering step of a parking-space reservation screen: it builds order requests from
 * view input, sends them to the backend through Retrofit and RxJava, and hands the returned
 * payment data to WeChat or Alipay. saveParkOrder and scanOrder both branch on an int, where 0
 * picks WeChat and 1 picks Alipay. On the Alipay path, orderId is stored, PayTask runs on a worker
 * thread, and searchOrderDetail then checks the order and cancels it unless its state is 1. The
 * shared state is context, the view, orderId and plateList. The instance registers with EventBus
 * on construction, and release must be called to unregister it and drop the context and view.
 */
package com.jallaro.community.present.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.jallaro.community.R
import com.jallaro.community.entity.CarNumberInfo
import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.SaveParkOrderInfo
import com.jallaro.community.entity.requestentity.CreateOrderRequest
import com.jallaro.community.entity.requestentity.ScanOrderReq
import com.jallaro.community.entity.requestentity.WXCreateOrderRequest
import com.jallaro.community.entity.requestentity.WXScanOrderReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.CreateOrderInfo
import com.jallaro.community.entity.responseentity.SelectPlateAllData
import com.jallaro.community.entity.responseentity.WeChatPayInfo
import com.jallaro.community.entity.responseentity.WxCreateOrderInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.SaveParkOrderActivityPresent
import com.jallaro.community.interfaces.view.activity.SaveParkOrderActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.ActivityLiveManager
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.MyCarActivity
import com.jallaro.community.view.activity.OrderDetailActivity
import com.jallaro.community.view.activity.SaveParkActivity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * description: 预留车位页面Presenter
 */
class SaveParkOrderActivityPresentImpl(_context: Context, _saveParkOrderActivityView: SaveParkOrderActivityView) :
    SaveParkOrderActivityPresent {

    /**
     * Nullable so release can drop it. Paths wrapped in context?.let do nothing once it is null,
     * while paths using context!! throw instead.
     */
    private var context: Context? = null
    /**
     * Assigned only from an Alipay create response or from an order lookup whose state is 1. It is
     * lateinit, so anything that reads it first, such as jumpToOrderDetailActivity or
     * alipayAction, needs one of those assignments to have happened.
     */
    private lateinit var orderId: String
    private var saveParkOrderActivityView : SaveParkOrderActivityView? = null
    /**
     * Holds the user's plates as last fetched by getAllCarPlate. Each fetch replaces the contents,
     * and jumpToMyCarActivity hands the list to MyCarActivity.
     */
    private val plateList = ArrayList<SelectPlateAllData>()

    init {
        context = _context
        saveParkOrderActivityView = _saveParkOrderActivityView
        // From here until release unregisters, getCarInfo receives every CarNumberInfo posted on
        // the default bus.
        EventBus.getDefault().register(this)
    }

    /**
     * position selects the payment channel: 0 is WeChat and 1 is Alipay. Any other value builds
     * both requests but sends neither.
     */
    override fun saveParkOrder(saveParkOrderInfo: SaveParkOrderInfo, position: Int) {
        val createOrderRequest = CreateOrderRequest()
        // The same four fields are filled into two request classes, one per endpoint. Start and
        // end times arrive as strings and are converted by Utils.minHourStr2Milliseconds.
        createOrderRequest.beginTime = Utils.minHourStr2Milliseconds(saveParkOrderInfo.startTime)
        createOrderRequest.endTime = Utils.minHourStr2Milliseconds(saveParkOrderInfo.endTime)
        createOrderRequest.estateId = saveParkOrderInfo.id
        createOrderRequest.plate = saveParkOrderInfo.plate

        val wxCreateOrderRequest = WXCreateOrderRequest()
        wxCreateOrderRequest.beginTime = Utils.minHourStr2Milliseconds(saveParkOrderInfo.startTime)
        wxCreateOrderRequest.endTime = Utils.minHourStr2Milliseconds(saveParkOrderInfo.endTime)
        wxCreateOrderRequest.estateId = saveParkOrderInfo.id
        wxCreateOrderRequest.plate = saveParkOrderInfo.plate

        // After release, context is null, so no request is made and nothing is shown.
        context?.let {
            when (position) {
                0 -> { //微信支付
                    HttpUtils.retrofit.wxPayFreeze(wxCreateOrderRequest)
                        .compose(HttpUtils.ioMain())
                        .compose(ResponseTransformer.handleResult(it))
                        .subscribe(object : UserObServer<WxCreateOrderInfo>(it) {
                            override fun onNext(t: BaseResponse<WxCreateOrderInfo>) {
                                super.onNext(t)
                                // A response with null data is ignored without any message to the
                                // user.
                                t.data?.let { orderInfo ->
                                    val weChatPayInfo: WeChatPayInfo? = orderInfo.payStr
                                    // Every field is read through a safe call on payStr, so a
                                    // missing payStr produces a PayReq full of nulls rather than
                                    // failing here.
                                    val payReq : PayReq = PayReq().apply {
                                        appId = weChatPayInfo?.appid
                                        partnerId =  weChatPayInfo?.partnerid
                                        prepayId = weChatPayInfo?.prepayid
                                        nonceStr = weChatPayInfo?.noncestr
                                        timeStamp = weChatPayInfo?.timestamp
                                        packageValue = weChatPayInfo?.mypackage
                                        sign = weChatPayInfo?.sign
                                        extData= "app data"
                                    }
                                    val wxAuth : IWXAPI = WXAPIFactory.createWXAPI(it, payReq.appId)
                                    wxAuth.registerApp(payReq.appId)
                                    // The request is sent only when the installed WeChat reports
                                    // an API level of at least PAY_SUPPORTED_SDK_INT. Otherwise
                                    // the user gets a toast and nothing is stored.
                                    if(wxAuth.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT){
                                        wxAuth.sendReq(payReq)
                                        // This path records the flag and the order id through
                                        // Utils instead of the orderId field, so orderId keeps
                                        // whatever value it had before.
                                        Utils.getDefaultMMKV()?.putBoolean("park_order_freeze_pay", true)
                                        // The !! throws if orderVo or its orderId is null, and
                                        // that happens after sendReq has already gone out.
                                        Utils.setPayOrderId(orderInfo.orderVo?.orderId!!)
                                    }else{
                                        saveParkOrderActivityView?.showToast(it,"版本过低或未安装微信")
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                saveParkOrderActivityView?.showToast(it, e.message)
                            }
                        })
                }
                // Alipay branch. It stores the order id and then starts the blocking PayTask flow
                // through alipayAction.
                1 -> { //支付宝支付
                    HttpUtils.retrofit.aliPayFreeze(createOrderRequest)
                        .compose(HttpUtils.ioMain())
                        .compose(ResponseTransformer.handleResult(it))
                        .subscribe(object : UserObServer<CreateOrderInfo>(it) {
                            override fun onNext(t: BaseResponse<CreateOrderInfo>) {
                                super.onNext(t)
                                t.data?.let { orderInfo ->
                                    orderId = orderInfo.orderId
                                    // An empty orderStr leaves nothing to pass to Alipay, so the
                                    // user only sees a toast and the created order is neither
                                    // queried nor cancelled.
                                    if (orderInfo.orderStr.isNotEmpty()) {
                                        alipayAction(orderInfo.orderStr)
                                    } else {
                                        saveParkOrderActivityView?.showToast(it, "data null")
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                saveParkOrderActivityView?.showToast(it, e.message)
                            }
                        })
                }
            }
        }
    }

    /**
     * Same two-channel flow as saveParkOrder, for a reservation made by scanning a lock. It takes
     * times already in milliseconds, and payType plays the role of position.
     */
    override fun scanOrder(lockId: String, beginTime: Long, endTime: Long, plate: String, payType: Int) {

        val scanOrderReq = ScanOrderReq(
            lockId = lockId,
            endTime = endTime,
            beginTime = beginTime,
            plate = plate
        )
        val wxScanOrderReq = WXScanOrderReq(
            lockId = lockId,
            endTime = endTime,
            beginTime = beginTime,
            plate = plate
        )
        context?.let {
            when (payType) {
                0 -> { //微信支付
                    HttpUtils.retrofit.scanWxPayFreeze(wxScanOrderReq)
                        .compose(HttpUtils.ioMain())
                        .compose(ResponseTransformer.handleResult(it))
                        .subscribe(object : UserObServer<WxCreateOrderInfo>(it) {
                            // The WeChat and Alipay handlers for a scanned lock share one rule: a
                            // response code of 17 shows a toast, reopens SaveParkActivity for the
                            // returned estateId and finishes this screen, and no payment is
                            // started.
                            override fun onNext(t: BaseResponse<WxCreateOrderInfo>) {
                                super.onNext(t)
                                t.data?.let { orderInfo ->
                                    if (t.code == 17){
                                        saveParkOrderActivityView?.showToast(it, "该车位已被预留")
                                        SaveParkActivity.startAction(it, orderInfo.estateId)
                                        saveParkOrderActivityView?.acFinish()
                                    }else{
                                        val weChatPayInfo: WeChatPayInfo? = orderInfo.payStr
                                        val payReq : PayReq = PayReq().apply {
                                            appId = weChatPayInfo?.appid
                                            partnerId =  weChatPayInfo?.partnerid
                                            prepayId = weChatPayInfo?.prepayid
                                            nonceStr = weChatPayInfo?.noncestr
                                            timeStamp = weChatPayInfo?.timestamp
                                            packageValue = weChatPayInfo?.mypackage
                                            sign = weChatPayInfo?.sign
                                            extData= "app data"
                                        }
                                        // Identical to the WeChat steps in saveParkOrder: the
                                        // version check gates sendReq, and the flag and order id
                                        // go through Utils.
                                        val wxAuth : IWXAPI = WXAPIFactory.createWXAPI(it, payReq.appId)
                                        wxAuth.registerApp(payReq.appId)
                                        if (wxAuth.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
                                            wxAuth.sendReq(payReq)
                                            Utils.getDefaultMMKV()?.putBoolean("park_order_freeze_pay", true)
                                            Utils.setPayOrderId(orderInfo.orderVo?.orderId!!)
                                        } else {
                                            saveParkOrderActivityView?.showToast(it, "版本过低或未安装微信")
                                        }
                                    }
                                }
                            }
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                saveParkOrderActivityView?.showToast(it, e.message)
                            }
                        })
                }
                // Alipay branch for a scanned lock. Apart from the code-17 check, it matches the
                // Alipay branch of saveParkOrder.
                1->{
                    HttpUtils.retrofit.scanAliPayFreeze(scanOrderReq)
                        .compose(HttpUtils.ioMain())
                        .compose(ResponseTransformer.handleResult(it))
                        .subscribe(object : UserObServer<CreateOrderInfo>(it) {
                            override fun onNext(t: BaseResponse<CreateOrderInfo>) {
                                super.onNext(t)
                                t.data?.let {orderInfo ->
                                    if (t.code == 17){
                                        saveParkOrderActivityView?.showToast(it, "该车位已被预留")
                                        SaveParkActivity.startAction(it, orderInfo.estateId)
                                        saveParkOrderActivityView?.acFinish()
                                    }else{
                                        // Set only on the non-17 path, so a reserved-space
                                        // response leaves orderId unchanged.
                                        orderId = orderInfo.orderId
                                        if (orderInfo.orderStr.isNotEmpty()) {
                                            alipayAction(orderInfo.orderStr)
                                        } else {
                                            saveParkOrderActivityView?.showToast(it, "data null")
                                        }
                                    }
                                }
                            }
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                saveParkOrderActivityView?.showToast(it, e.message)
                            }
                        })
                }
            }
        }
    }

    /**
     * If getAllCarPlate has not completed yet, an empty list is passed.
     */
    override fun jumpToMyCarActivity() {
        val intent = Intent(context, MyCarActivity::class.java)
        intent.putParcelableArrayListExtra("plate_list_data", plateList)
        context?.startActivity(intent)
    }

    /**
     * Reads orderId, so it must come after a successful Alipay create or a state-1 lookup. It then
     * hands the SaveParkActivity class to ActivityLiveManager.pullActivity.
     */
    override fun jumpToOrderDetailActivity() {
        OrderDetailActivity.startAction(context!!, orderId)
        ActivityLiveManager.pullActivity(SaveParkActivity::class.java)
    }

    /**
     * Uses context!! for both the transformer and the observer, so calling this after release
     * throws at once.
     */
    override fun getAllCarPlate() {
        HttpUtils.retrofit
            .selectAllPlate()
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<ArrayList<SelectPlateAllData>>(context!!) {
                override fun onNext(t: BaseResponse<ArrayList<SelectPlateAllData>>) {
                    super.onNext(t)
                    // The !! throws on a response without data. Clearing before addAll means
                    // repeated calls replace the list instead of growing it.
                    val cars : ArrayList<SelectPlateAllData> = t.data!!
                    plateList.clear()
                    plateList.addAll(cars)
                    val count = cars.size
                    // Every plate with status 1 is pushed to the view in list order. If two plates
                    // have status 1, updateCarNum is called twice and the second plate is shown.
                    for (i in 0 until count) {
                        if(cars[i].status == 1) {
                            saveParkOrderActivityView?.updateCarNum(cars[i].plate!!)
                        }
                    }
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    saveParkOrderActivityView?.showToast(context!!, e.message)
                }
            })
    }

    /**
     * 查询订单详情，主要用于查看是否下单成功
     */
    override fun searchOrderDetail(_orderId: String?) {
        // After release this does nothing, including no toast for an empty id.
        context?.let {
            // A null or empty id stops here with a toast, before any request. This can happen when
            // alipayAction passes an orderId that was set to an empty string.
            if (_orderId.isNullOrEmpty()) {
                saveParkOrderActivityView?.showToast(context!!, "orderId is empty")
                return
            }
            HttpUtils.retrofit.queryOrderById(_orderId)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(it))
                .subscribe(object : UserObServer<OrderEntity>(it) {
                    override fun onNext(t: BaseResponse<OrderEntity>) {
                        super.onNext(t)
                        t.data?.let { orderEntity ->
                            if (orderEntity.state == 1) {
                                orderId = orderEntity.orderId
                                saveParkOrderActivityView?.showOrderSuccessDialog(orderEntity.placeNumbering)
                            } else {
                                saveParkOrderActivityView?.showToast(it, it.getString(R.string.save_park_order_failed_text))
                                cancelOrder(_orderId)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed lookup also cancels the order, and the cancel request is sent
                        // before the toast appears.
                        cancelOrder(_orderId)
                        saveParkOrderActivityView?.showToast(it, e.message.toString())
                    }
                })
        }
    }

    /**
     * 取消订单
     */
    private fun cancelOrder(_orderId: String?) {
        // A null id sends nothing. The observer overrides nothing, so the result is only handled
        // by UserObServer's own callbacks.
        _orderId?.let {orderId ->
            HttpUtils.retrofit.cancelParkOrder(orderId)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {

                })
        }
    }

    private fun alipayAction(data: String) {
        // A null context returns without paying. A non-null context that is not an Activity throws
        // a ClassCastException, because the safe-cast fallback only covers null.
        val activity = context as Activity? ?: return
        val payRunnable = Runnable {
            // PayTask.payV2 blocks until the Alipay flow returns, which is why it runs on the
            // worker thread started below rather than on the main thread. The cast requires the
            // context passed to the constructor to be an Activity; it is taken before the thread
            // starts, so a release meanwhile can't null it.
            val alipay = PayTask(activity)
            val result = alipay.payV2(data, true)
            Log.e("result", result.toString())
            // If the result map has no resultStatus entry, nothing happens: no lookup and no
            // cancel.
            if (result.containsKey("resultStatus")) {
                when (result["resultStatus"]) {
                    // A resultStatus key that is present but mapped to null is ignored in the same
                    // way.
                    null -> {}
                    "6004" ->
                        searchOrderDetail(orderId)
                    "6006" ->
                        searchOrderDetail(orderId)
                    "8000" ->
                        searchOrderDetail(orderId)
                    "9000" ->
                        searchOrderDetail(orderId)
                    else -> { //其余状态视为下单失败，取消订单
                        // Every status string other than the four listed above cancels the stored
                        // order. If release has already run, this branch does nothing.
                        context?.let {
                            saveParkOrderActivityView?.showToast(it, it.getString(R.string.save_park_order_failed_text))
                            cancelOrder(orderId)
                        }
                    }
                }
            }
        }
        // Each call starts a new plain thread. The callbacks above therefore run off the main
        // thread.
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Delivered on the main thread. The !! throws if a CarNumberInfo arrives without carNum.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCarInfo(_carNumberInfo: CarNumberInfo) {
        saveParkOrderActivityView?.updateCarNum(_carNumberInfo.carNum!!)
    }

    /**
     * Must be called when the screen goes away, so that EventBus stops delivering to getCarInfo.
     * Later network callbacks reach a null view and show nothing.
     */
    override fun release() {
        EventBus.getDefault().unregister(this)
        context = null
        saveParkOrderActivityView = null
    }
}
