/*
 * Single GET request entry point whose response arrives through the OkHttp Callback rather than a
 * return value.
 */
package com.jallaro.community.interfaces.model

import okhttp3.Callback

interface NetWorkModel {
    /**
     * Both maps default to null and needToken defaults to true; implementations inherit these
     * defaults and cannot redeclare them.
     */
    fun getRequest(type : Int,headParams: HashMap<String,String>? = null,
                   queryParams: HashMap<String,String>? = null,
                   needToken : Boolean = true,
                   callback : Callback)
}
