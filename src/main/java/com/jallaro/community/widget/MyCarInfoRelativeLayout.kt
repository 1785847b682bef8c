/*
 * A RelativeLayout that can be created only from code, through its single Context constructor;
 * touch dispatch passes unchanged to RelativeLayout.
 */
package com.jallaro.community.widget

import android.content.Context
import android.view.MotionEvent
import android.widget.RelativeLayout

class MyCarInfoRelativeLayout : RelativeLayout {

    constructor(context: Context) : super(context)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }
}
