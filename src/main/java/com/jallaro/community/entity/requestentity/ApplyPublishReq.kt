package com.jallaro.community.entity.requestentity

/**
 * mapData carries the community coordinates as a JSON string rather than separate numeric fields.
 */
data class ApplyPublishReq(
    var contactsName: String = "", //	String	是	联系人姓名	联系人名字
    var phone: String = "",   //	String	是	联系人号码	联系人电话
    var street: String = "",  //	String	是	发布位置
    var communityName: String = "", //	String	是	小区名称
    var mapData: String = "" //	String	是	小区经纬度	json字符串
)
