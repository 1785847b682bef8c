/*
 * Carries a park picture's Uri and Int type as a Parcelable, plus a Bitmap kept only in memory;
 * the CREATOR companion rebuilds instances through the Parcel constructor.
 */
package com.jallaro.community.entity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

// bitmap 不写入 Parcel，只传递 uri 和 type
class ParkInfoPicURI() : Parcelable {
    var bitmap: Bitmap?= null
    var uri: Uri? = null
    var type = 0

    /**
     * Reads uri then type, the same order writeToParcel writes them; the two must stay in step.
     */
    constructor(parcel: Parcel) : this() {
        uri = parcel.readParcelable(Uri::class.java.classLoader)
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParkInfoPicURI> {
        override fun createFromParcel(parcel: Parcel): ParkInfoPicURI {
            return ParkInfoPicURI(parcel)
        }

        override fun newArray(size: Int): Array<ParkInfoPicURI?> {
            return arrayOfNulls(size)
        }
    }
}
