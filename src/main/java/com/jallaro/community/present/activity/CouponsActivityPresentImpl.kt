/*
 * Loads the current user's coupons from the server and passes them to the coupons view. release
 * detaches the context and view, so later calls start no request and late callbacks leave the view
 * alone.
 */
package com.jallaro.community.present.activity

import android.content.Context
import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.CouponsActivityPresent
import com.jallaro.community.interfaces.view.activity.CouponsActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.Utils

class CouponsActivityPresentImpl(context: Context, couponsActivityView: CouponsActivityView): CouponsActivityPresent {

    private var context: Context? = null
    var couponsActivityView: CouponsActivityView? = null

    init {
        this.context = context
        this.couponsActivityView = couponsActivityView
    }

    /**
     * Skipped entirely once release has nulled the context.
     */
    override fun queryMyCoupons() {
        context?.let {
            HttpUtils.getRetrofit().queryMyCoupons()
                    .compose(HttpUtils.ioMain())
                    .compose(ResponseTransformer.handleResult(it))
                    .subscribe(object : UserObServer<ArrayList<CouponsInfo>>(it) {
                        override fun onNext(t: BaseResponse<ArrayList<CouponsInfo>>) {
                            super.onNext(t)
                            // A null or empty list is not forwarded, so the view keeps whatever it
                            // already shows.
                            t.data?.let { info ->
                                if (info.isNotEmpty()) {
                                    couponsActivityView?.updateAllData(info)
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // On failure the locally kept coupons store is cleared first, and then
                            // the view is handed null instead of a list.
                            Utils.getCouponsMMKV()?.clearAll()
                            couponsActivityView?.updateAllData(null)
                        }
                    })
        }

    }

    override fun release() {
        context = null
        couponsActivityView = null
    }
}
