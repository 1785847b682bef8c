/*
 * Pairs an integer type, default 0, with a nullable image Uri.
 */
package com.jallaro.community.entity

import android.net.Uri

data class RefundImageData(var type: Int = 0, var uri: Uri? = null)
