/*
 * Data class pairing two Int values, picRes and tvRes, with value equality.
 */
package com.jallaro.community.entity

data class DemandPublishFunctionInfo(val picRes: Int, val tvRes: Int)
