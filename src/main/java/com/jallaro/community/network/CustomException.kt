/*
 * Turns any Throwable raised while a request runs into an ApiException with a numeric category and
 * a user-facing string from the context's resources. ResponseTransformer's ErrorResumeFunction
 * calls it for failures that happen before a response is checked.
 */
package com.jallaro.community.network

import android.content.Context
import android.net.ParseException
import com.jallaro.community.R
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException

class CustomException {
    companion object {
        private const val UNKNOWN = 1000
        private const val PARSE_ERROR = 1001
        private const val NETWORK_ERROR = 1002
        private const val HTTP_ERROR = 1003
        const val ERROR_PARAM = 1004
        fun handleException(e: Throwable, context: Context): ApiException {
            return try {
                // JSON, Gson and Android parse failures reuse the unknown_error text, so only code
                // 1001 tells them apart from the 1000 fallback.
                if (e is JSONException || e is JsonParseException || e is ParseException) {
                    ApiException(PARSE_ERROR, context.getString(R.string.unknown_error))
                } else if (e is ConnectException || e is UnknownHostException || e is SocketTimeoutException) {
                    ApiException(NETWORK_ERROR, context.getString(R.string.network_failed))
                } else {
                    ApiException(UNKNOWN, context.getString(R.string.unknown_error))
                }
            } catch (throwable: Throwable) {
                // If building the mapped exception throws, the result falls back to the network
                // category.
                ApiException(NETWORK_ERROR, context.getString(R.string.network_failed))
            }
        }
    }
}
