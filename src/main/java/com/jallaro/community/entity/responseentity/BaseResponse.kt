package com.jallaro.community.entity.responseentity

/**
 * 服务端返回后的数据包装
 * 一: 成功,正常返回的数据，其中[code: Int]均为1
 *  1.1: 请求成功, [status: Int]为1, [msg: String]为"", [data: T]为本次请求返回的数据 (请求成功时data不会为null), [token: String]为"",
 *      例: {"code": 1, "status": 1, "msg": "", data: {}, "token": ""}
 *
 *
 * 二: 成功, 其它情况的数据
 *  2.1：状态异常, [status: Int]非1(定义比较多,[Status: Int]中为部分列举), [msg: String]为错误描述, [data: T]为null/String, [token: String]为""
 *      例： {"code": 1, "status": -3, "msg": 请稍后再试, data: null, "token": ""}
 *
 *
 * 三: 失败,非正常返回
 *  3.1: 请求异常(请求不正确, 服务器出错等等), [code: Int]为0, [status: Int]为0, [msg: String]为提示用户请稍后再试等, [data: T]为null, [token: String]为""
 *      例： {"code": 0, "status": 0, "msg": ""网络异常", data: null, "token": ""}
 *  3.2：服务器返回的数据不是一个合法的json数据(并未与服务器商定数据格式,且可能更改), [code: Int]为0, [status: Int]为0, [msg: String]为提示用户请稍后再试等, [data: T]为null, [token: String]为""
 *      例： {"code": 0, "status": 0, "msg": "服务器错误,请稍后再试", data: null, "token": ""}
 */

data class BaseResponse<T>(
    @Code var code: Int = -1,
    @Status var status: Int = 0,
    var msg: String = "",
    var data: T? = null,
    var token: String = ""
)
