/*
 * Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard, not served by the registry)
 * class com.parkingwang.keyboard.KeyboardInputController: puts the keys pressed into the InputView
 * and tells the listeners.
 */
package com.parkingwang.keyboard

import com.parkingwang.keyboard.view.InputView

class KeyboardInputController internal constructor() {
    internal var inputView: InputView? = null
    private val listeners = LinkedHashSet<OnInputChangedListener>()

    fun addOnInputChangedListener(listener: OnInputChangedListener): KeyboardInputController = apply { listeners.add(listener) }

    /** Shows the plate (8 fields when locked on the new-energy type, else 7) and selects its next empty field. */
    fun updateNumberLockType(number: String?, lockedOnNewEnergyType: Boolean) {
        val input = inputView ?: return
        input.set8thVisibility(lockedOnNewEnergyType)
        input.updateNumber(number.orEmpty())
        input.performLastPendingFieldView()
    }

    internal fun onTextKey(text: String) {
        inputView?.updateSelectedCharAndSelectNext(text)
        notifyChanged()
    }

    internal fun onDeleteKey() {
        inputView?.removeLastCharOfNumber()
        notifyChanged()
    }

    internal fun onConfirmKey() {
        val number = inputView?.number ?: return
        listeners.toList().forEach { it.onCompleted(number, false) }
    }

    private fun notifyChanged() {
        val input = inputView ?: return
        val number = input.number
        val completed = input.isCompleted
        listeners.toList().forEach { it.onChanged(number, completed) }
        if (completed) listeners.toList().forEach { it.onCompleted(number, true) }
    }
}
