/*
 * Builds an RxJava transformer that turns a BaseResponse stream into success items or ApiException
 * errors. Transport and parsing failures are rewritten by ErrorResumeFunction through
 * CustomException. Responses that do arrive are checked by ResponseFunction, which passes accepted
 * codes through and turns the rest into errors carrying the server's code and msg.
 */
package com.jallaro.community.network

import android.content.Context
import android.util.Log
import com.jallaro.community.entity.responseentity.BaseResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

class ResponseTransformer {
    companion object {
        fun <T> handleResult(context: Context): ObservableTransformer<BaseResponse<T>, BaseResponse<T>> {
            return object : ObservableTransformer<BaseResponse<T>, BaseResponse<T>> {
                override fun apply(upstream: Observable<BaseResponse<T>>): ObservableSource<BaseResponse<T>> {
                    // Order matters here. onErrorResumeNext sits before flatMap, so it only remaps
                    // upstream failures. The ApiException that ResponseFunction raises for a
                    // rejected code reaches the subscriber unchanged.
                    return upstream.onErrorResumeNext(ErrorResumeFunction(context))
                        .flatMap(ResponseFunction())
                }
            }
        }


        private class ErrorResumeFunction<T>(val context: Context) :
            Function<Throwable, ObservableSource<BaseResponse<T>>> {
            override fun apply(throwable: Throwable): ObservableSource<BaseResponse<T>> {
                Log.e("ErrorResumeFunction", throwable.message.toString())
                return Observable.error(CustomException.handleException(throwable, context))
            }
        }

        private class ResponseFunction<T> : Function<BaseResponse<T>, ObservableSource<BaseResponse<T>>> {
            override fun apply(t: BaseResponse<T>): ObservableSource<BaseResponse<T>> {
                Log.e("ResponseFunction", t.toString())
                return t.code.let { code ->
                    val message = t.msg
                    val status = t.status
                    // A response is accepted when code is 0, 401, 15 or 17, or status is 401 or
                    // 200. Code 15, which createPayOrder returns for a free order, passes on. Code
                    // 5 with status 500 becomes ApiException(5, msg). A 401 is passed as an item
                    // so that UserObServer can log out.
                    if (code == 0 || code == 401 || status == 401 || status == 200 || code == 15 ||
                        code == 17
                    )
                        Observable.just(t)
                    else
                        Observable.error(ApiException(code = code, message = message))
                }
            }
        }
    }
}
