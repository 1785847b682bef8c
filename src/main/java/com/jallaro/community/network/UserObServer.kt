/*
 * Base RxJava observer for BaseResponse streams. It keeps the Disposable from onSubscribe, logs
 * each event, logs out through ActivityLiveManager when a response carries 401, and disposes the
 * subscription on error or completion.
 */
package com.jallaro.community.network

import android.content.Context
import android.util.Log
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.utils.ActivityLiveManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class UserObServer<T>(private val context: Context?) : Observer<BaseResponse<T>> {
    private var disposable: Disposable? = null
    override fun onSubscribe(d: Disposable) {
        disposable = d
        Log.d("UserObServer", "onSubscribe")
    }

    override fun onNext(t: BaseResponse<T>) {
        Log.d(
            "UserObServer",
            "onNext:msg:${t.msg}  code:${t.code}  status:${t.status}   data:${t.data}"
        )
        // ResponseTransformer passes 401 on as an item rather than an error, so the logout check
        // happens here. It is skipped when context is null. Subclasses that override onNext must
        // call super to keep it.
        if (t.status == 401 || t.code == 401) {
            context?.apply {
                ActivityLiveManager.logout(this)
            }
        }
    }

    override fun onError(e: Throwable) {
        releaseDisposable(disposable)
        Log.d("UserObServer", "onError:${e.message}")
    }

    override fun onComplete() {
        releaseDisposable(disposable)
        Log.d("UserObServer", "onComplete")
    }

    private fun releaseDisposable(d: Disposable?) {
        if (d != null) {
            if (!d.isDisposed) {
                d.dispose()
            }
        }
    }
}
