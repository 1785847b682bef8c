/*
 * Carries one plate record with selection and vehicle-type flags, and lets it cross Android
 * Parcels: writeToParcel writes the five fields in order and the Parcel constructor reads them
 * back in that same order.
 */
package com.jallaro.community.entity.responseentity

import android.os.Parcel
import android.os.Parcelable

/**
 * 车牌号
 */
data class SelectPlateAllData(
    var plate: String? = "",//车牌号
    var id: Int = 0,//id
    var userId: Int = 0,//用户id
    var status: Int = 0, //0默认，1选中
    var newEnergy: Int = 0, //0燃油车，1新能源车，2不使用新能源车
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
    ) {
    }

    /**
     * Reordering or adding a write here without changing the constructor shifts every later field
     * on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(plate)
        parcel.writeInt(id)
        parcel.writeInt(userId)
        parcel.writeInt(status)
        parcel.writeInt(newEnergy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectPlateAllData> {
        override fun createFromParcel(parcel: Parcel): SelectPlateAllData {
            return SelectPlateAllData(parcel)
        }

        override fun newArray(size: Int): Array<SelectPlateAllData?> {
            return arrayOfNulls(size)
        }
    }
}
