/*
 * Holds one managed parking space's settings and earnings in mutable properties, each copied from
 * a defaulted constructor parameter, so MyParkManageParkState() gives a FREE space open weekdays.
 */
package com.jallaro.community.entity

class MyParkManageParkState(parkName:String = "长湖景苑车位", parkState: ParkState = ParkState.FREE,
                            openTime: Array<OpenTime> = arrayOf(OpenTime.MON, OpenTime.TUE, OpenTime.WED, OpenTime.THUR, OpenTime.FRI), totalIncome:Float =0.0f,price:Float = 0.0f, lockNum: String="",
                            parkArea: String ="", parkAddressDetail: String ="",
                            openStartTime: String="00:00", openEndTime: String ="23:59") {
    var parkName:String = parkName
    var parkState:ParkState = parkState
    /**
     * Defaults to MON through FRI; the array is kept by reference, so the caller and this object
     * share it.
     */
    var openTime: Array<OpenTime> = openTime
    var totalIncome:Float = totalIncome
    var price:Float = price
    var lockNum: String = lockNum
    var parkArea: String = parkArea
    var parkAddressDetail: String = parkAddressDetail
    /**
     * Both times are plain strings, defaulting to 00:00 through 23:59.
     */
    var openStartTime: String= openStartTime
    var openEndTime: String = openEndTime

    enum class ParkState{    // ParkState：空闲/繁忙
        FREE, BUSY
    }

    enum class OpenTime{     // OpenTime：一周中的各天
        MON, TUE, WED, THUR, FRI, SAT, SUN
    }
}
