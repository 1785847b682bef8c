/*
 * Holds a licence-plate number plus new-energy and default flags and implements Parcelable.
 * Equality and hashing depend only on the plate number.
 */
package com.jallaro.community.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 描述: 车牌号信息
 */
class CarNumberInfo(_carNum: String?) : Parcelable {
    var id: Int = 0
    var isNewEnergy: Boolean = false
    var isDefault: Boolean = false
    val carNum: String? = _carNum

    /**
     * Reads in the order writeToParcel writes: plate string, then one byte per flag; id is never
     * written, so it comes back as 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()) {
        isNewEnergy = parcel.readByte() != 0.toByte()
        isDefault = parcel.readByte() != 0.toByte()
    }

    /**
     * Plates with equal carNum match even when id or flags differ, so two such entries collapse to
     * one in a set.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is CarNumberInfo) {
            other.carNum == carNum
        } else {
            false
        }
    }

    // equals只比较车牌号，hashCode保持一致
    override fun hashCode(): Int {
        return carNum?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carNum)
        parcel.writeByte(if (isNewEnergy) 1 else 0)
        parcel.writeByte(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarNumberInfo> {
        override fun createFromParcel(parcel: Parcel): CarNumberInfo {
            return CarNumberInfo(parcel)
        }

        override fun newArray(size: Int): Array<CarNumberInfo?> {
            return arrayOfNulls(size)
        }
    }
}
