/*
 * Root presenter contract supplying the release call that the screen presenters inherit.
 */
package com.jallaro.community.interfaces.present

interface BasePresent {
    fun release()
}
