/*
 * Loads one coupon's detail for display and redeems it on request. Both calls return at once for a
 * null id or after release, and each reports its result through the view. A failed detail load and
 * a successful redemption both close the screen through acFinish. A failed redemption only shows a
 * toast and leaves the screen open.
 */
package com.jallaro.community.present.activity

import android.content.Context
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.CouponDetailInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.CouponsDetailUseActivityPresent
import com.jallaro.community.interfaces.view.activity.CouponsDetailUseActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class CouponsDetailUseActivityPresentImpl(context: Context, couponsDetailUseActivityView: CouponsDetailUseActivityView): CouponsDetailUseActivityPresent {

    private var mContext: Context? = null
    /**
     * Nullable so release can drop it; each use is a safe call, so callbacks after release leave
     * the view untouched.
     */
    var mCV: CouponsDetailUseActivityView? = null

    init {
        mContext = context
        mCV = couponsDetailUseActivityView
    }

    override fun searchCouponDetail(id: String?) {
        id ?: return
        mContext?.let {
            HttpUtils.getRetrofit().couponsDetail(id)
                    .compose(HttpUtils.ioMain())
                    .compose(ResponseTransformer.handleResult(it))
                    .subscribe(object : UserObServer<CouponDetailInfo>(it) {
                        override fun onNext(t: BaseResponse<CouponDetailInfo>) {
                            super.onNext(t)
                            t.data?.let {
                                mCV?.refreshUI(it)
                            }
                        }

                        // Without a detail there is nothing to show, so the error toast is
                        // followed by closing the screen.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            mCV?.showToast(it, e.message .toString())
                            mCV?.acFinish()
                        }
                    })

        }

    }

    override fun useCoupon(id: String?) {
        id ?: return
        mContext?.let {
            HttpUtils.getRetrofit().useCoupons(id)
                    .compose(HttpUtils.ioMain())
                    .compose(ResponseTransformer.handleResult(it))
                    .subscribe(object : UserObServer<String>(it) {
                        override fun onNext(t: BaseResponse<String>) {
                            super.onNext(t)
                            // Only code 0 counts as redeemed; any other code gets no toast or
                            // close here, and the screen stays open.
                            if (t.code == 0) {
                                mCV?.showToast(it, "使用成功")
                                mCV?.acFinish()
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // Unlike a failed detail load, a failed redemption does not call
                            // acFinish.
                            mCV?.showToast(it, e.message)
                        }
                    })

        }
    }

    /**
     * After this, searchCouponDetail and useCoupon start no request.
     */
    override fun release() {
        mContext = null
        mCV = null
    }
}
