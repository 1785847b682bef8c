/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by the registry)
 * listeners of com.bigkoo.pickerview.listener used by the app.
 */
package com.bigkoo.pickerview.listener

import android.view.View

/** Called by OptionsPickerView.returnData() (and the default submit button) with the chosen indexes. */
fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}

/** Called whenever the wheel is turned to another item. */
fun interface OnOptionsSelectChangeListener {
    fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int)
}

/** Given the inflated custom layout, to wire its own buttons. */
fun interface CustomListener {
    fun customLayout(v: View?)
}
