/*
 * Presenter contract that submits a business import application built as a BusinessImportReq.
 */
package com.jallaro.community.interfaces.present

import com.jallaro.community.entity.requestentity.BusinessImportReq

interface BusinessImportActivityPresent : BasePresent {
    fun applySubmitImport(businessImportReq: BusinessImportReq)
}
