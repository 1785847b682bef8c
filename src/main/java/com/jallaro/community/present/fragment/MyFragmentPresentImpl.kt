/*
 * Presenter for the "my" screen: it loads menu info through Retrofit and sends either the data or
 * an error toast to the view, and release clears both its context and its view.
 */
package com.jallaro.community.present.fragment

import android.content.Context

import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.MyMenuInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.MyFragmentPresent
import com.jallaro.community.interfaces.view.fragment.MyFragmentView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class MyFragmentPresentImpl(context: Context, myFragmentView: MyFragmentView)  :
    MyFragmentPresent {
    private var mContext: Context? = context
    private var myFragmentView: MyFragmentView? = myFragmentView

    /**
     * Must run before release, because mContext!! is read while the request chain is built and
     * throws once the context is null.
     */
    override fun searchMyMenuInfo() {
        HttpUtils.getRetrofit().getMyMenuInfo()
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(mContext!!))
            .subscribe(object: UserObServer<MyMenuInfo>(mContext!!) {
                override fun onNext(t: BaseResponse<MyMenuInfo>) {
                    super.onNext(t)
                    // t.data is passed as it is, so the view may receive null.
                    myFragmentView?.refreshMyMenuInfo(t.data)
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    myFragmentView?.showToast(mContext!!, e.message)
                }
            })
    }

    /**
     * After this, view callbacks are skipped by the safe calls, but searchMyMenuInfo would throw
     * on mContext!!.
     */
    override fun release() {
        mContext = null
        myFragmentView = null
    }
}
