/*
 * Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard, not served by the registry)
 * class com.parkingwang.keyboard.PopupKeyboard: a key pad at the bottom of the activity, shown when
 * a field of the attached InputView is selected. Its keys suit the selected field: province
 * abbreviations for the first, letters for the second, digits and letters after; then delete and
 * confirm (usable once the plate is complete).
 */
package com.parkingwang.keyboard

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.parkingwang.keyboard.view.InputView

class PopupKeyboard(private val context: Context) {
    val controller = KeyboardInputController()
    private val keyboard = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xFFD5D8DE.toInt())
        isClickable = true
    }

    val isShown: Boolean
        get() = keyboard.parent != null

    fun attach(inputView: InputView, activity: Activity) {
        controller.inputView = inputView
        inputView.onFieldSelected = { index ->
            showKeys(index, inputView.isCompleted)
            if (!isShown) {
                activity.findViewById<ViewGroup>(android.R.id.content)
                    .addView(keyboard, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
            }
        }
    }

    fun dismiss(activity: Activity) {
        (keyboard.parent as? ViewGroup)?.removeView(keyboard)
    }

    private fun showKeys(index: Int, completed: Boolean) {
        keyboard.removeAllViews()
        val keys = when (index) {
            0 -> PROVINCES
            1 -> LETTERS
            else -> DIGITS + LETTERS
        }
        keys.map(Char::toString).chunked(10).forEach { row -> addRow(row.map { key -> key(key) { controller.onTextKey(key) } }) }
        addRow(listOf(key("删除") { controller.onDeleteKey() }, key("确定") { controller.onConfirmKey() }.apply { isEnabled = completed }))
    }

    private fun key(text: String, onPress: () -> Unit) = Button(context).apply {
        this.text = text
        minWidth = 0
        minimumWidth = 0
        setPadding(0, 0, 0, 0)
        setOnClickListener { onPress() }
    }

    private fun addRow(keys: List<Button>) {
        val row = LinearLayout(context)
        keys.forEach { row.addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
        keyboard.addView(row)
    }

    private companion object {
        const val PROVINCES = "京津晋冀蒙辽吉黑沪苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新"
        const val LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ"
        const val DIGITS = "0123456789"
    }
}
