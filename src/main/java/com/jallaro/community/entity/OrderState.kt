/*
 * Wraps one OrderStateType in a read-only stateType fixed at construction.
 */
package com.jallaro.community.entity

import com.jallaro.community.enums.OrderStateType

class OrderState(_stateTYpe : OrderStateType) {
    val stateType = _stateTYpe
}
