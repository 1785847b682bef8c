/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by the registry)
 * class com.bigkoo.pickerview.view.OptionsPickerView: an options wheel (android.widget.NumberPicker)
 * in a dialog. The wheel is the custom layout's NumberPicker with id "options1" if it has one, else
 * one added to its "optionspicker" group (or below it). Without a custom layout it shows cancel and
 * submit buttons; submit calls the select listener with the chosen index. A dialog picker is centred
 * (the app positions it); the other kind sits at the bottom, full width.
 */
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder

class OptionsPickerView<T> internal constructor(private val builder: OptionsPickerBuilder) {
    val dialogContainerLayout: ViewGroup
    val dialog: Dialog
    private val wheel: NumberPicker
    private var clickView: View? = null

    init {
        val context = builder.context
        val root = FrameLayout(context)
        dialogContainerLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(0xFFFFFFFF.toInt()) }
        root.addView(dialogContainerLayout, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        var custom: View? = null
        if (builder.layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(builder.layoutRes, dialogContainerLayout, false)
            dialogContainerLayout.addView(custom)
        } else {
            dialogContainerLayout.addView(topBar())
        }
        fun idOf(name: String) = context.resources.getIdentifier(name, "id", context.packageName)
        wheel = custom?.findViewById<View>(idOf("options1")) as? NumberPicker ?: NumberPicker(context).also {
            (custom?.findViewById<View>(idOf("optionspicker")) as? ViewGroup ?: dialogContainerLayout).addView(it)
        }
        wheel.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wheel.setOnValueChangedListener { _, _, index -> builder.changeListener?.onOptionsSelectChanged(index, 0, 0) }
        custom?.let { builder.customListener?.customLayout(it) }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(root)
            setCanceledOnTouchOutside(builder.outSideCancelable)
            if (!builder.dialogMode) {
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window?.setGravity(Gravity.BOTTOM)
            }
        }
    }

    private fun topBar(): View {
        val context = builder.context
        fun button(text: String) = TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.subCalSize.toFloat())
            setPadding(40, 24, 40, 24)
        }
        return LinearLayout(context).apply {
            addView(button(builder.cancelText).apply { setOnClickListener { dismiss() } })
            addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            addView(button(builder.submitText).apply {
                setOnClickListener { clickView = it; returnData(); dismiss() }
            })
        }
    }

    fun setPicker(items: List<T>) {
        val values = items.map { it.toString() + builder.label }.ifEmpty { listOf("") }
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = values.size - 1
        wheel.displayedValues = values.toTypedArray()
        wheel.wrapSelectorWheel = builder.cyclic
        wheel.value = builder.selectOption.coerceIn(0, values.size - 1)
    }

    /** Hands the chosen index to the select listener (the custom layout's own submit calls this). */
    fun returnData() {
        builder.selectListener?.onOptionsSelect(wheel.value, 0, 0, clickView)
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
