/*
 * Holds a nearby park's name, price, address and distance; each custom getter and setter only
 * reads or writes the backing field and adds no logic.
 */
package com.jallaro.community.entity

class NearParkInfo{
    var parkName: String?= null
        get(){ // 返回值
            return field
        }
        set(value){ // 赋值
            field = value
        }
    var price:Float = 0.0F
        get() = field
        set(value) {
            field = value
        }
    var parAddress: String? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
    var distance = 0
        get() = field
        set(value) {
            field = value
        }
}
