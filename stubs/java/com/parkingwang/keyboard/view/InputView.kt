/*
 * Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard, not served by the registry)
 * class com.parkingwang.keyboard.view.InputView: a row of plate fields (7, or 8 for new-energy
 * plates), one character each; touching a field selects it for the PopupKeyboard.
 */
package com.parkingwang.keyboard.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class InputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val fields = List(8) { index ->
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 18f
            setOnClickListener { select(index) }
        }
    }
    private var selectedField = -1
    internal var onFieldSelected: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        fields.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(4, 0, 4, 0) }) }
        set8thVisibility(false)
    }

    private val shown get() = fields.filter { it.visibility == VISIBLE }

    internal val number: String get() = shown.joinToString("") { it.text }
    internal val isCompleted: Boolean get() = shown.all { it.text.isNotEmpty() }

    /** Selects the first empty field, or the last one when the plate is complete. */
    fun performLastPendingFieldView() {
        val empty = shown.indexOfFirst { it.text.isEmpty() }
        fields[if (empty < 0) shown.size - 1 else empty].performClick()
    }

    internal fun set8thVisibility(show: Boolean) {
        fields[7].visibility = if (show) VISIBLE else GONE
        if (!show) fields[7].text = ""
    }

    internal fun updateNumber(number: String) {
        fields.forEachIndexed { i, field -> field.text = number.getOrNull(i)?.toString().orEmpty() }
    }

    internal fun updateSelectedCharAndSelectNext(text: String) {
        if (selectedField !in shown.indices) return
        fields[selectedField].text = text
        select(minOf(selectedField + 1, shown.size - 1))
    }

    internal fun removeLastCharOfNumber() {
        val last = shown.indexOfLast { it.text.isNotEmpty() }
        if (last < 0) return
        fields[last].text = ""
        select(last)
    }

    private fun select(index: Int) {
        selectedField = index
        fields.forEachIndexed { i, field -> field.setBackgroundColor(if (i == index) 0xFFFFE08A.toInt() else 0xFFEEEEEE.toInt()) }
        onFieldSelected?.invoke(index)
    }
}
