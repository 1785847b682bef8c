/*
 * Search screen presenter contract that requests input tips for typed text.
 */
package com.jallaro.community.interfaces.present

interface HomeSearchActivityPresent : BasePresent {
    fun searchTips(newText: String)

}
