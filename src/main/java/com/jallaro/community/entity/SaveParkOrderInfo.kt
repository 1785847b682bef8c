/*
 * Mutable parking order record: id, plate, price, start and end time strings.
 */
package com.jallaro.community.entity

class SaveParkOrderInfo {
    var price: Float = 0f
    var id: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var plate: String = ""
}
