/*
 * Carries one created order's place, contact, time range, expense and order string fields.
 */
package com.jallaro.community.entity.responseentity

import java.io.Serializable

/**
 * Every property has a default, so it can be built with no arguments; only placeNumbering accepts
 * null, and Serializable lets the whole object be serialized.
 */
data class CreateOrderInfo(
    val placeId: String = "",
    val contactsName: String = "",
    val phone: String = "",
    val street: String = "",
    val placeAddress: String = "",
    val placeNumbering: String? = "",
    val placeLock: String = "",
    val orderId: String = "",
    val currentExpenses: Float = 0f,
    val beginTime: Long = 0L,
    val endTime: Long = 0L,
    val expenseType: Int = 1,
    val estateId: String = "",
    val orderStr: String = "",
) : Serializable
