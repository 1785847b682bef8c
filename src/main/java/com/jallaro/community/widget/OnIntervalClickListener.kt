/*
 * Base click listener that drops repeat clicks arriving within delayTime milliseconds of the last
 * accepted click, 500 by default.
 */
package com.jallaro.community.widget

import android.view.View

abstract class OnIntervalClickListener(var delayTime: Long = 500) : View.OnClickListener {
    private var lastTime = 0L
    override fun onClick(v: View?) {
        // lastTime starts at 0, so the first click passes.
        if (System.currentTimeMillis() - lastTime > this.delayTime) {
            synchronized(this) {
                lastTime = System.currentTimeMillis()
                this.intervalClick(v)
            }
        }
    }

    abstract fun intervalClick(view: View?)
}
