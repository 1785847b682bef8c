/*
 * Lists parking order states coded 0 to 5, with -1 for an unknown state.
 */
package com.jallaro.community.enums

enum class ParkOrderState(state: Int) {
    PARK_COMPLETED(0),
    PARK_RESERVED(1),
    PARK_USED(2),
    PARK_NO_PAY(3),
    PARK_CANCELED(4),
    PARK_OVER_TIME(5),
    PARK_UNKNOWN_STATE(-1)
}
