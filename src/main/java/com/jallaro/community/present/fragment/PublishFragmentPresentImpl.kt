/*
 * Loads the current user's own publish list from the server and hands it to the view, and cancels
 * or deletes a single publish by id, reloading the list after either one succeeds. Each request
 * passes through HttpUtils.ioMain() and ResponseTransformer.handleResult before it reaches a
 * UserObServer callback. The context and view are kept in nullable fields that release() clears,
 * so answers that arrive later reach no view.
 */
package com.jallaro.community.present.fragment

import android.content.Context

import com.jallaro.community.entity.requestentity.IDRequest
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.PublishFragmentPresent
import com.jallaro.community.interfaces.view.fragment.PublishFragmentView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class PublishFragmentPresentImpl(_context: Context, _publishFragmentView: PublishFragmentView) : PublishFragmentPresent {

    private var context: Context? = _context
    private var publishFragmentView: PublishFragmentView? = _publishFragmentView

    override fun searchUserPublish() {
        // After release (e.g. a late cancel or delete answer) there is no context and nothing is fetched.
        val c = context ?: return
        HttpUtils.getRetrofit()
                .getMyPublish()
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(c))
                .subscribe(object : UserObServer<ArrayList<MyPublishInfo>>(c) {
                    override fun onNext(t: BaseResponse<ArrayList<MyPublishInfo>>) {
                        super.onNext(t)
                        publishFragmentView?.refreshUI(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On failure the view gets null instead of keeping its old data, so
                        // refreshUI must accept a null list.
                        publishFragmentView?.refreshUI(null)
                    }
                })
    }

    override fun cancelApplyPublish(id: Int) {
        HttpUtils.getRetrofit()
                .cancelPublishApply(IDRequest(id))
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {

                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // Reloads the whole list instead of editing it locally, so the view shows
                        // what the server holds after the cancel.
                        searchUserPublish()
                    }
                })
    }

    override fun deletePublish(id: Int) {
        HttpUtils.getRetrofit()
                .deletePublishApply(IDRequest(id))
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context!!))
                .subscribe(object : UserObServer<String>(context) {

                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // This is the same reload as after a cancel. A failed delete leaves the
                        // list as it is, because onError is not overridden here and only
                        // super.onError runs.
                        searchUserPublish()
                    }
                })
    }

    override fun release() {
        context = null
        publishFragmentView = null
    }

}
