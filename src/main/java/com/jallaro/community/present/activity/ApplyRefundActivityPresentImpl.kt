/*
 * Submits a refund request for an order with a reason and image attachments, reporting progress
 * and outcome through the attached view. Image Uris are resolved to files and packed as multipart
 * parts. The request then goes through the shared Retrofit service on the IO and main schedulers,
 * with ResponseTransformer.handleResult applied. UserObServer callbacks then drive the dialog, the
 * toasts and closing the screen. release drops the view and context references held since
 * construction.
 */
package com.jallaro.community.present.activity

import android.content.Context
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.jallaro.community.R
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.ApplyRefundActivityPresent
import com.jallaro.community.interfaces.view.activity.ApplyRefundActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.Utils

import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class ApplyRefundActivityPresentImpl(
    applyRefundActivityView: ApplyRefundActivityView,
    context: Context
) : ApplyRefundActivityPresent {

    private var applyRefundActivityView: ApplyRefundActivityView? = applyRefundActivityView
    private var context: Context? = context

    override fun applyRefund(orderId: String?, refundReason: String, imageUri: List<Uri?>) {
        val bodyMap = HashMap<String, RequestBody>()
        for (i in imageUri.indices) {
            // A Uri that resolves to no path is skipped, so the request can carry fewer parts than
            // the Uris given; two files with the same name share one key and the later replaces
            // the earlier.
            val path = Utils.getPathFromUri(context!!, imageUri[i])
            if (path != null) {
                val file = File(path)
                // Every file is sent as image/png whatever its real format.
                val body = file.asRequestBody("image/png".toMediaType())
                // Each image is its own "image" part (the file name keeps the keys distinct).
                bodyMap["image\"; filename=\"${file.name}"] = body
            }
        }
        // A local copy lets the callbacks below hold a non-null Context even if release later
        // clears the field.
        val context = this.context
        if (context != null) {
            // The emptiness check looks at the Uris passed, not at bodyMap; with images but a null
            // orderId, nothing is sent and nothing is shown.
            if (imageUri.isNotEmpty()) {
                if (orderId != null) {
                    HttpUtils.getRetrofit().applyRefund(orderId, refundReason, bodyMap)
                        .compose(HttpUtils.ioMain())
                        .compose(ResponseTransformer.handleResult(context))
                        .subscribe(object : UserObServer<String>(context) {
                            override fun onSubscribe(d: Disposable) {
                                super.onSubscribe(d)
                                // The progress dialog opens on subscription and is dismissed in
                                // both onNext and onError.
                                applyRefundActivityView?.showProgressDialog(context)
                            }

                            override fun onNext(t: BaseResponse<String>) {
                                super.onNext(t)
                                applyRefundActivityView?.dismissDialog()
                                // On success the server's data string becomes the toast and the
                                // screen closes, which requires the context to be a
                                // FragmentActivity.
                                applyRefundActivityView?.showToast(context, t.data)
                                (context as FragmentActivity).finish()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                applyRefundActivityView?.dismissDialog()
                                applyRefundActivityView?.showToast(context, e.message)
                            }
                        })
                }
            } else {
                applyRefundActivityView?.showToast(
                    context,
                    context.getString(R.string.apply_refund_error_no_image_text)
                )
            }
        }
    }


    override fun release() {
        applyRefundActivityView = null
        this.context = null
    }

}
