/*
 * Does not extend BaseView; its one method takes a Class of any type.
 */
package com.jallaro.community.interfaces.view.activity

/**
 * 主界面业务view
 */
interface MainActivityView {

    fun startActivity(clazz: Class<*>)

}
