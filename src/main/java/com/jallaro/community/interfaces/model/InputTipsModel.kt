/*
 * Input-tip query contract; inputTipsQuery returns nothing, so tips come back through the
 * TipResult listener.
 */
package com.jallaro.community.interfaces.model

import com.jallaro.community.model.InputTipsModelImpl

interface InputTipsModel : BaseModel {
    fun setTipResultListener(tipResult: InputTipsModelImpl.TipResult)
    fun inputTipsQuery(newText: String)
}
