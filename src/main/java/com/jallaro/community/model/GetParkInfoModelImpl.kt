/*
 * Implements GetParkInfoModel with no stored state and a release that does nothing.
 */
package com.jallaro.community.model

import android.content.Context
import com.jallaro.community.interfaces.model.GetParkInfoModel

class GetParkInfoModelImpl(context: Context) : GetParkInfoModel {

    override fun release() {

    }
}
