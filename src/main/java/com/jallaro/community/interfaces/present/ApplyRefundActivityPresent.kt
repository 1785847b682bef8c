/*
 * Refund request contract in which the order id and each image Uri may be null.
 */
package com.jallaro.community.interfaces.present

import android.net.Uri

interface ApplyRefundActivityPresent : BasePresent {
    fun applyRefund(orderId: String?, refundReason: String, imageUri: List<Uri?>)
}
