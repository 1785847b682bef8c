/*
 * Maps order cancellation kinds to int codes, with UNKNOWN coded as -1.
 */
package com.jallaro.community.enums

enum class OrderCancelType(val type: Int) {
    OVER_TIME_CANCEL(0), USER_CANCEL_IN_15(1), USER_CANCEL_OVER_15(2), UNKNOWN(-1)
}
