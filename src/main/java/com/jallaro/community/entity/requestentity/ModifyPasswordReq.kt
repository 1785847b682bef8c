package com.jallaro.community.entity.requestentity

/**
 * 修改密码请求体
 * @param phone 手机号
 * @param password 密码
 * @param zPassword 确认密码
 * @param msg 验证码
 */
data class ModifyPasswordReq(
    //密码
    val password : String = "",
    //确认密码
    val zPassword : String = "",
    //验证码
    val msg : String = "",
    //手机号
    val phone : String = ""
)
