/*
 * Profile tab presenter contract with one query for the user's menu info.
 */
package com.jallaro.community.interfaces.present

interface MyFragmentPresent : BasePresent {
    fun searchMyMenuInfo()
}
