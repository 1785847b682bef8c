/*
 * Pairs a mutable list of estate id strings with a reassignable timestamp.
 */
package com.jallaro.community.entity.responseentity

data class CustomPoi(
    val estateId: ArrayList<String> = arrayListOf(),
    var timeStamp: Long = 0L
)
