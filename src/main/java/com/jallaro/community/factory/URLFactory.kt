/*
 * Builds a request URL from a request id on top of a configurable base address.
 */
package com.jallaro.community.factory

class URLFactory {

    companion object {

        // 支付宝支付请求
        const val PAY_REQ = 393217

        const val WC_PAY_REQ = 393218

        fun getUrl(id: Int): String {
            // The base comes from the community.baseUrl system property, or a built-in default
            // when that property is unset.
            val urlStringBuild = StringBuilder(System.getProperty("community.baseUrl") ?: "http://203.0.113.10:8080")
            // Only PAY_REQ gets a path appended, and any other id returns the base unchanged.
            when (id) {
                PAY_REQ -> urlStringBuild.append("/alipay/dopay")

            }
            return urlStringBuild.toString()
        }

    }
}
