/*
 * Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard, not served by the registry)
 * interface com.parkingwang.keyboard.OnInputChangedListener.
 */
package com.parkingwang.keyboard

interface OnInputChangedListener {
    /** After every key: the plate so far and whether every field is filled. */
    fun onChanged(number: String?, isCompleted: Boolean)

    /** When the last field gets filled (isAutoCompleted = true) or the confirm key is pressed (false). */
    fun onCompleted(number: String?, isAutoCompleted: Boolean)
}
