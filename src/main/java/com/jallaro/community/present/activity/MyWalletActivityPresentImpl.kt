/*
 * Presenter that fetches the wallet summary and hands it to a MyWalletActivityView.
 * searchMyWalletInfo composes the queryMyWalletInfo request with HttpUtils.ioMain() and
 * ResponseTransformer.handleResult, then subscribes a UserObServer that forwards the data or the
 * error message to the view. After release() clears the context and view, searchMyWalletInfo does
 * nothing.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.MyWalletInfo
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.MyWalletActivityPresent
import com.jallaro.community.interfaces.view.activity.MyWalletActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class MyWalletActivityPresentImpl(context: Context, myWalletActivityView: MyWalletActivityView) : MyWalletActivityPresent {

    private var context: Context? = context
    private var myWalletActivityView: MyWalletActivityView? = myWalletActivityView

    override fun searchMyWalletInfo() {
        // The non-null context captured as it is reused by the transformer, the observer and the
        // toast, so a response arriving after release still has a context to pass.
        context?.let {
            HttpUtils.getRetrofit().queryMyWalletInfo()
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(it))
                .subscribe(object : UserObServer<MyWalletInfo>(it) {

                    override fun onNext(t: BaseResponse<MyWalletInfo>) {
                        super.onNext(t)
                        // A response with null data is dropped and not sent to the view.
                        t.data?.let { info ->
                            myWalletActivityView?.refreshMyWalletInfo(info)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        myWalletActivityView?.showToast(it, e.message)
                    }
                })
        }
    }

    override fun release() {
        context = null
        myWalletActivityView = null
    }
}
