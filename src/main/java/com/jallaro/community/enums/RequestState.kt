/*
 * Codes an application's review state from 0 to 3.
 */
package com.jallaro.community.enums

enum class RequestState(val state: Int) {
    REVIEW_PASSED(0), SUBMITTED_APPLICATION(1), REVIEW_NO_PASSED(2), CANCELED(3)
}
