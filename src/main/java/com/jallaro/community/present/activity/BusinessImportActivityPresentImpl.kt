/*
 * Sends a business import request and reports the result to the attached view. The request goes
 * through the shared Retrofit service on the IO and main schedulers with
 * ResponseTransformer.handleResult applied. UserObServer callbacks then choose the toast and
 * whether to signal success. release clears both references, after which applySubmitImport sends
 * nothing.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.requestentity.BusinessImportReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.BusinessImportActivityPresent
import com.jallaro.community.interfaces.view.activity.BusinessImportActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

class BusinessImportActivityPresentImpl(
    context: Context,
    businessImportActivityPresentView: BusinessImportActivityView
) : BusinessImportActivityPresent {

    private var mContext: Context? = context
    private var mBusinessImportActivityPresentView: BusinessImportActivityView? =
        businessImportActivityPresentView

    override fun applySubmitImport(businessImportReq: BusinessImportReq) {
        val context = mContext
        // With no context, as after release, the call is skipped without telling the view.
        if (context != null) {
            HttpUtils.getRetrofit().businessImport(businessImportReq)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(context))
                .subscribe(object : UserObServer<String>(context) {
                    override fun onNext(t: BaseResponse<String>) {
                        super.onNext(t)
                        // Only code 0 counts as success, giving a fixed toast and applySuccess;
                        // any other code shows the server's msg instead and applySuccess is not
                        // called.
                        if (t.code == 0) {
                            mBusinessImportActivityPresentView?.showToast(context, "success")
                            mBusinessImportActivityPresentView?.applySuccess()
                        } else {
                            mBusinessImportActivityPresentView?.showToast(context, t.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // toString turns a null message into the text "null" rather than passing
                        // null to the view.
                        mBusinessImportActivityPresentView?.showToast(context, e.message.toString())
                    }
                })
        }
    }

    override fun release() {
        mContext = null
        mBusinessImportActivityPresentView = null
    }

}
