/*
 * Submits a park's edited open times and dates, and closes the hosting screen when the server
 * accepts them. The request goes through HttpUtils.ioMain and ResponseTransformer.handleResult and
 * then to a UserObServer. Its success path finishes the activity, and its error path shows the
 * message as a toast. Context and view are kept in nullable fields so that release can drop them.
 */
package com.jallaro.community.present.activity

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.jallaro.community.entity.requestentity.ParkOpenTimeAndDateReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.EditParkOpenStateActivityPresent
import com.jallaro.community.interfaces.view.activity.EditParkOpenStateActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class EditParkOpenStateActivityPresentImpl(
    _context: Context,
    _editParkStateActivityView: EditParkOpenStateActivityView
) : EditParkOpenStateActivityPresent {

    private var context: Context? = _context

    private var editParkOpenStateActivityView: EditParkOpenStateActivityView? = _editParkStateActivityView

    /**
     * context is read with !! while the chain is built, so calling this after release throws.
     */
    override fun updateParkOpenTimeAndDate(parkOpenTimeAndDateReq: ParkOpenTimeAndDateReq) {
        HttpUtils.getRetrofit().editMyParkOpenTime(parkOpenTimeAndDateReq)
            .compose(HttpUtils.ioMain())
            .compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    (context as? FragmentActivity)?.finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure the screen stays open and the exception message is shown.
                    editParkOpenStateActivityView?.showToast(context!!, e.message)
                }
            })
    }

    /**
     * After this, a late response finds the context and view null and is dropped.
     */
    override fun release() {
        context = null
        editParkOpenStateActivityView = null
    }
}
