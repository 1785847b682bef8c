/*
 * Creates the backend Retrofit service on demand. Each getRetrofit call derives a fresh OkHttp
 * client from one shared base client and adds an interceptor that writes the Accept and token
 * headers. It then wraps that client in a new Retrofit instance. The token is read once per call,
 * so a service built before a login or logout keeps the old token. ioMain is used alongside it: it
 * subscribes on the io scheduler and delivers results on the main thread.
 */
package com.jallaro.community.httputils

import com.jallaro.community.factory.URLFactory
import com.jallaro.community.network.RetrofitUrl
import com.tencent.mmkv.MMKV
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit client of the app's backend. The base URL is the JVM system property
 * community.baseUrl, else the address URLFactory gives; the saved MMKV "token" goes in the
 * "token" header of requests that need it.
 */
object HttpUtils {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Read again on every getRetrofit call, so setting the system property later still redirects
     * services built after that.
     */
    val baseUrl: String
        get() = System.getProperty("community.baseUrl") ?: URLFactory.getUrl(0)

    /**
     * Each access builds a new service with the default arguments (JSON Accept header and token).
     */
    val retrofit: RetrofitUrl
        get() = getRetrofit()

    fun getRetrofit(isJson: Boolean = true, needToken: Boolean = true): RetrofitUrl {
        // The token is captured here, not inside the interceptor, so later MMKV changes never
        // reach this client. A missing or empty token sends no token header.
        val token = if (needToken) MMKV.defaultMMKV()?.decodeString("token") ?: "" else ""
        val httpClient = client.newBuilder().addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            if (isJson) builder.header("Accept", "application/json")
            if (token.isNotEmpty()) builder.header("token", token)
            chain.proceed(builder.build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(RetrofitUrl::class.java)
    }

    fun <T> ioMain(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
