/*
 * Does not extend BaseView; it reports password-change and verification-code results, each as a
 * flag with an optional message.
 */
package com.jallaro.community.interfaces.view.fragment

interface ForgetPasswordFragmentView {

    fun showModifyPasswordResult(isSuccess:Boolean,msg:String = "")

    fun showGetVCodeResult(isSuccess:Boolean,msg:String = "")

}
