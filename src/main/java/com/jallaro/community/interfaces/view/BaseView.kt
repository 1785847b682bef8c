package com.jallaro.community.interfaces.view

import android.content.Context

/**
 * base接口管理基础ui操作
 * base interface manage base ui operation
 */
interface BaseView {

    /**
     * 通过context显示dialog，dialog显示与当前activity绑定
     */
    fun showProgressDialog(context: Context)

    /**
     * dismiss当前显示的dialog
     */
    fun dismissDialog()

    /**
     * 显示Toast
     */
    fun showToast(context: Context, msg: String?)

}
