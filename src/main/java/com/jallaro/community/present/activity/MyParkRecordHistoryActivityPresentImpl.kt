/*
 * Presenter that loads the user's parking order history and current active order from the Retrofit
 * API and forwards the results to a MyParkRecordHistoryActivityView. Each request is composed with
 * HttpUtils.ioMain() and ResponseTransformer.handleResult before a UserObServer subscribes, and
 * that observer's onNext and onError call back into the view. A delete triggers a history reload
 * whether it succeeds or fails. release() nulls the shared context and view fields, and the
 * request methods dereference mContext with !!, so they must not be called after release.
 */
package com.jallaro.community.present.activity

import android.content.Context
import android.util.Log

import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.ParkHistoryEntity
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.MyParkRecordHistoryActivityPresent
import com.jallaro.community.interfaces.view.activity.MyParkRecordHistoryActivityView
import com.jallaro.community.network.ApiException
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class MyParkRecordHistoryActivityPresentImpl(context: Context, myParkRecordHistoryActivityView: MyParkRecordHistoryActivityView) : MyParkRecordHistoryActivityPresent {

    /**
     * Both fields are nullable so release() can clear them. Because the view is called through ?.,
     * a response that arrives after release skips the call without evaluating the mContext!!
     * argument.
     */
    private var mContext: Context? = context
    private var mMyParkRecordHistoryActivityView: MyParkRecordHistoryActivityView? = myParkRecordHistoryActivityView

    override fun searchMyParkHistory() {
        HttpUtils.getRetrofit().queryHistoryOrder()
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(mContext!!))
                .subscribe(object : UserObServer<MutableList<ParkHistoryEntity>>(mContext!!) {

                    override fun onNext(t: BaseResponse<MutableList<ParkHistoryEntity>>) {
                        super.onNext(t)
                        Log.e("searchMyParkHistory", t.data.toString())
                        // The list is passed as-is, so a successful response is expected to carry
                        // non-null data.
                        mMyParkRecordHistoryActivityView?.updateHistoryOrder(t.data!!)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // errors with code 7 show no toast
                        if ((e as ApiException).code != 7) {
                            mMyParkRecordHistoryActivityView?.showToast(mContext!!, e.message)
                        }
                    }
                })
    }

    override fun searchActiveOrder() {
        HttpUtils.getRetrofit().queryActiveOrder()
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(mContext!!))
                .subscribe(object : UserObServer<OrderEntity>(mContext!!) {

                    override fun onNext(t: BaseResponse<OrderEntity>) {
                        super.onNext(t)
                        // The view accepts a null order here, which is the same path onError uses
                        // to report that there is no order.
                        mMyParkRecordHistoryActivityView?.updateActiveOrder(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if ((e as ApiException).code != 7) {
                            mMyParkRecordHistoryActivityView?.showToast(mContext!!, e.message)
                        }
                        // This runs on every error, including code 7, so the view is always told
                        // there is no active order even when no toast is shown.
                        mMyParkRecordHistoryActivityView?.updateActiveOrder(null)
                    }
                })
    }

    override fun deleteParkHistory(orderId: String) {
        HttpUtils.getRetrofit().deleteParkHistory(orderId)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(mContext!!))
            .subscribe(object : UserObServer<String>(mContext!!) {

                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    // A successful delete reloads the full history so the view reflects the
                    // server's list.
                    searchMyParkHistory()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // There is no code-7 filter here, so every delete failure shows its message.
                    // The history is still reloaded afterwards to stay in sync with the server.
                    mMyParkRecordHistoryActivityView?.showToast(mContext!!, e.message)
                    searchMyParkHistory()
                }
            })
    }

    override fun release() {
        mContext = null
        mMyParkRecordHistoryActivityView = null
    }

}
