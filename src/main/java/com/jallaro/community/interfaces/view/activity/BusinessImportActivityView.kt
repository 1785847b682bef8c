/*
 * Extends BaseView with a single success callback that takes no arguments; no failure callback is
 * declared.
 */
package com.jallaro.community.interfaces.view.activity

import com.jallaro.community.interfaces.view.BaseView

/**
 * 商户进驻界面供view层调用的接口
 */
interface BusinessImportActivityView:BaseView {
    fun applySuccess()
}
