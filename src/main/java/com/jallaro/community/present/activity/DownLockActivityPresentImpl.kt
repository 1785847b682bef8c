/*
 * Sends the downMyParkLock request for one lock id and reports the outcome to the view as a toast.
 * The request passes through HttpUtils.ioMain and ResponseTransformer.handleResult before a
 * UserObServer receives it. The context and view are held in nullable fields so that release can
 * drop them.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.DownLockActivityPresent
import com.jallaro.community.interfaces.view.activity.DownLockActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class DownLockActivityPresentImpl(
    _context: Context,
    _downLockActivityView: DownLockActivityView
) : DownLockActivityPresent {

    private var context: Context? = _context
    private var downLockActivityView: DownLockActivityView? = _downLockActivityView

    /**
     * A null lockId sends nothing and gives the view no feedback.
     */
    override fun downLock(lockId: String?) {
        lockId?.let {
            // This uses getRetrofit(true), while the other presenters call getRetrofit() with no
            // argument. context is read with !!, so this must run before release.
            HttpUtils.getRetrofit(true).downMyParkLock(it).compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // Success is shown with the app_action_success string, and the String data
                        // in the response is not read.
                        downLockActivityView?.showToast(
                            context!!,
                            context!!.getString(R.string.app_action_success)
                        )
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The exception message may be null, and it is passed to showToast
                        // unchanged.
                        downLockActivityView?.showToast(context!!, e.message)
                    }
                })
        }
    }

    override fun release() {
        context = null
        downLockActivityView = null
    }
}
