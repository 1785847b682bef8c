/*
 * Sends a GET request through OkHttpHelper to the URL that URLFactory maps from a numeric id. The
 * caller's headers, query parameters and OkHttp callback are passed along unchanged.
 */
package com.jallaro.community.model

import com.jallaro.community.factory.URLFactory
import com.jallaro.community.httputils.OkHttpHelper
import com.jallaro.community.interfaces.model.NetWorkModel
import com.tencent.mmkv.MMKV
import okhttp3.Callback

class NetWorkModelImpl :
    NetWorkModel {
    private val mmkv = MMKV.defaultMMKV()
    override fun getRequest(
        type: Int, headParams: HashMap<String, String>?,
        queryParams: HashMap<String, String>?, needToken: Boolean, callback: Callback
    ) {
        val url = URLFactory.getUrl(id = type)
        // With needToken false an empty token is passed. With needToken true the token comes from
        // storage and is null if none was saved.
        val token = when (needToken) {
            true -> mmkv?.decodeString("token")
            false -> ""
        }
        OkHttpHelper.createGet(
            url = url,
            callback = callback,
            headParams = headParams,
            queryParams = queryParams,
            token = token
        )
    }
}
