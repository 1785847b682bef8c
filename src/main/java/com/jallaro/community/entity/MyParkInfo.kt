package com.jallaro.community.entity

import com.jallaro.community.enums.RequestState

/**
 * 停车预约信息
 */
class MyParkInfo {
    //租车位标题
    var parkTitle: String = "浩天广场车位"

    //申请状态
    var requestState = RequestState.SUBMITTED_APPLICATION

    //联系人姓名
    var connectName: String = "王先生"

    // 联系人电话
    var connectPhone: String = "13800000000"

    //停车区域
    var parkArea: String = "南宁市青秀区浩天广场"

    //停车地址
    var parkAddress: String = "示例小区A栋负一层001号车位"

    //时间
    var timeStr: String = "2020-11-19 15:42"

    //提示
    var tips: String = "工作人员将在24小时内致电与您确认，请保持电话畅通"
}
