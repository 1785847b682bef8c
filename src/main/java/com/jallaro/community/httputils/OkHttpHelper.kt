package com.jallaro.community.httputils

import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Plain OkHttp GET requests: query parameters go into the URL, head parameters and the token
 * into the headers.
 */
object OkHttpHelper {

    private val client = OkHttpClient()

    fun createGet(
        url: String,
        callback: Callback,
        headParams: HashMap<String, String>?,
        queryParams: HashMap<String, String>?,
        token: String?
    ) {
        // toHttpUrl throws IllegalArgumentException for a malformed url.
        val urlBuilder = url.toHttpUrl().newBuilder()
        queryParams?.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
        val request = Request.Builder().url(urlBuilder.build())
        headParams?.forEach { (k, v) -> request.header(k, v) }
        // Set after headParams, so it replaces any "token" given there; a null or empty token adds
        // none.
        if (!token.isNullOrEmpty()) request.header("token", token)
        // The callback runs on an OkHttp worker thread, not the main thread.
        client.newCall(request.get().build()).enqueue(callback)
    }
}
