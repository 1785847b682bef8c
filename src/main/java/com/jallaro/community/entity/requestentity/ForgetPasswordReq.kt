package com.jallaro.community.entity.requestentity

/**
 * 重设密码请求实体类
 * @property phone 账户
 * @property Password 密码
 * @property zPassword 确认密码
 * @property msg 短信服务返回的验证码
 */
data class ForgetPasswordReq(

    //密码
    var Password :String,

    //确认密码
    var zPassword :String,

    //短信服务返回的验证码
    var msg :String,

    //账户（手机号）
    var phone :String
)
