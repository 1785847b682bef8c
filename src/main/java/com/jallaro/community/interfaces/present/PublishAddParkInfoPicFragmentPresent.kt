/*
 * Presenter contract that returns an image path as a non-null String.
 */
package com.jallaro.community.interfaces.present

interface PublishAddParkInfoPicFragmentPresent : BasePresent {
    fun getImagePath(): String

}
