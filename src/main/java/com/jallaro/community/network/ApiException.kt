/*
 * Error that carries a numeric code and a message through RxJava error streams.
 */
package com.jallaro.community.network

class ApiException(var code: Int = 0, override var message: String = "") : Throwable()
