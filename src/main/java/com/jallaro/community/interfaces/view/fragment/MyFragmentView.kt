/*
 * Extends BaseView with one menu refresh.
 */
package com.jallaro.community.interfaces.view.fragment

import com.jallaro.community.entity.responseentity.MyMenuInfo
import com.jallaro.community.interfaces.view.BaseView

/**
 * 我的界面顶层view处理
 */
interface MyFragmentView:BaseView {

    /**
     * myMenuInfo is nullable, so implementations must handle a null value.
     */
    fun refreshMyMenuInfo(myMenuInfo: MyMenuInfo?)
}
