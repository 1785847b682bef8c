/*
 * Presenter contract for lowering a parking lock identified by a nullable id.
 */
package com.jallaro.community.interfaces.present

interface DownLockActivityPresent : BasePresent {
    fun downLock(lockId: String?)
}
