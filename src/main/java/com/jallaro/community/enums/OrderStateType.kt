/*
 * Enum with a single order state and no numeric code attached.
 */
package com.jallaro.community.enums

enum class OrderStateType {
    SAVE_PARK_SUCCESS
}
