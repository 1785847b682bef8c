/*
 * Declares the same two result callbacks as ForgetPasswordFragmentView but, unlike it, also
 * extends BaseView.
 */
package com.jallaro.community.interfaces.view.fragment

import com.jallaro.community.interfaces.view.BaseView

interface SettingLoginPasswordFragmentView : BaseView {

    fun showModifyPasswordResult(isSuccess:Boolean,msg:String = "")

    fun showGetVCodeResult(isSuccess:Boolean,msg:String = "")

}
