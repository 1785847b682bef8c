/*
 * Loads the current user's publish records and sends cancel or delete requests for single records,
 * passing the results to the attached view. Each request comes from the shared Retrofit service,
 * goes through two composed transformers and is subscribed with a UserObServer whose base onNext
 * or onError runs before the view is updated. Cancel and delete both call searchUserPublish again
 * on success, so the list is reloaded from the server after each change. Context and view are held
 * from construction until release sets both to null.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.requestentity.IDRequest
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.PublishRecordActivityPresent
import com.jallaro.community.interfaces.view.activity.PublishRecordActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

/**
 * 发布列表页面板接口实现
 * @property context Context?
 * @property publishRecordActivityView PublishRecordActivityView?
 * @constructor
 */
class PublishRecordActivityPresentImpl : PublishRecordActivityPresent
{
    private var context : Context? = null
    var publishRecordActivityView : PublishRecordActivityView? = null

    constructor(publishRecordActivityView : PublishRecordActivityView, context : Context)
    {
        this.context = context;
        this.publishRecordActivityView = publishRecordActivityView;
    }

    override fun searchUserPublish()
    {
        // Once release has cleared the context, no query is sent and the view gets no callback.
        context?.let{
            HttpUtils.getRetrofit().getMyPublish().compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(it)).subscribe(object : UserObServer<ArrayList<MyPublishInfo>>(it)
            {
                override fun onNext(t : BaseResponse<ArrayList<MyPublishInfo>>)
                {
                    super.onNext(t)
                    // t.data is passed on as is, so the view must accept a null list.
                    publishRecordActivityView?.refreshUI(t.data)
                }

                override fun onError(e: Throwable)
                {
                    super.onError(e)
                    publishRecordActivityView?.showToast(it, e.message)
                    // After the toast the view is also redrawn with null, so a failed load is not
                    // left showing the previous list.
                    publishRecordActivityView?.refreshUI(null)
                }
            })
        }
    }

    /**
     *  取消申请停车位发布
     */
    override fun cancelApplyPublish(id: Int)
    {
        HttpUtils.getRetrofit().cancelPublishApply(IDRequest(id)).compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(context!!)).subscribe(object : UserObServer<String>(context)
        {
            override fun onNext(t: BaseResponse<String>)
            {
                super.onNext(t)

                // Reloading after success replaces the old list with the server's state. The
                // reload still goes through searchUserPublish's own context check.
                searchUserPublish()
            }
        })
    }

    /**
     * 根据id删除发布记录
     * @param id Int
     */
    override fun deletePublish(id: Int) {
        HttpUtils.getRetrofit().deletePublishApply(IDRequest(id)).compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(context!!)).subscribe(object : UserObServer<String>(context)
        {
            override fun onNext(t: BaseResponse<String>)
            {
                super.onNext(t)

                // The deleted record drops out of the view only through this reload; nothing is
                // removed locally.
                searchUserPublish()
            }
        })
    }

    // After this, the view calls in any callback still pending are skipped by the null-safe calls.
    override fun release() {
        this.context = null
        this.publishRecordActivityView = null
    }
}
