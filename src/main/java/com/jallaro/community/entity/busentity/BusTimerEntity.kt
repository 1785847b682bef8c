/*
 * Immutable pair of two Ints, des and time, fixed at construction.
 */
package com.jallaro.community.entity.busentity

class BusTimerEntity(
    val des: Int,
    /**
     * 配置定时器时间-小时
     */
    val time: Int
)
