package com.jallaro.community.utils

/**
 * 当前定位信息与输入校验
 */
object InfoUtils {

    /** 当前所在城市, 逆地理编码后更新 */
    @get:JvmName("cityProperty")
    var city: String = ""

    fun getCity(): String = city

    /** 高德 POI 类型: 停车场 */
    fun getSearchTypeStr(): String = "150900"

    /**
     * 11 digits, a 1 then 3 to 9: "13800000001" passes, "12800000001" fails.
     */
    fun isPhoneNumber(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)
}
