/*
 * Main screen presenter contract that adds nothing beyond the inherited release call.
 */
package com.jallaro.community.interfaces.present

interface MainActivityPresent : BasePresent {

}
