/*
 * Wallet screen presenter contract with one query for wallet info.
 */
package com.jallaro.community.interfaces.present

interface MyWalletActivityPresent : BasePresent {
    fun searchMyWalletInfo()
}
