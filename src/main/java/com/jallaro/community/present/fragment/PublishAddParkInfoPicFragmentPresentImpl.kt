package com.jallaro.community.present.fragment

import android.content.Context
import android.os.Environment

import com.jallaro.community.interfaces.present.PublishAddParkInfoPicFragmentPresent
import com.jallaro.community.interfaces.view.fragment.PublishAddParkInfoPicFragmentView

/**
 * 添加车位图片: the pictures stay local, so the presenter only knows where the app keeps them.
 */
class PublishAddParkInfoPicFragmentPresentImpl(
    context: Context,
    view: PublishAddParkInfoPicFragmentView
) : PublishAddParkInfoPicFragmentPresent {

    /**
     * Nullable so release() can drop the context and view; getImagePath then returns "".
     */
    private var context: Context? = context
    private var view: PublishAddParkInfoPicFragmentView? = view

    /**
     * The app's own picture folder, or its files folder when there is no external storage; empty
     * after release.
     */
    override fun getImagePath(): String {
        val c = context ?: return ""
        // getExternalFilesDir returns null when external storage is unavailable.
        return (c.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: c.filesDir).absolutePath
    }

    override fun release() {
        context = null
        view = null
    }
}
