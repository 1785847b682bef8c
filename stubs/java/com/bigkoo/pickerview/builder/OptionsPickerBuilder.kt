/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by the registry)
 * class com.bigkoo.pickerview.builder.OptionsPickerBuilder: collects the options of a one-level
 * options picker (the app only fills the first wheel, so the 2nd/3rd label and cyclic values and
 * isRestoreItem, which concern linked wheels, have nothing to act on).
 */
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(internal val context: Context, internal val selectListener: OnOptionsSelectListener?) {
    internal var changeListener: OnOptionsSelectChangeListener? = null
    internal var layoutRes = 0
    internal var customListener: CustomListener? = null
    internal var label = ""
    internal var cyclic = false
    internal var outSideCancelable = true
    internal var submitText = "确定"
    internal var cancelText = "取消"
    internal var subCalSize = 17
    internal var dialogMode = false
    internal var selectOption = 0

    fun setLabels(label1: String?, label2: String?, label3: String?) = apply { label = label1.orEmpty() }
    fun setCyclic(cyclic1: Boolean, cyclic2: Boolean, cyclic3: Boolean) = apply { cyclic = cyclic1 }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun isRestoreItem(restore: Boolean) = this
    fun setSubmitText(text: String?) = apply { submitText = text.orEmpty() }
    fun setCancelText(text: String?) = apply { cancelText = text.orEmpty() }
    fun setSubCalSize(size: Int) = apply { subCalSize = size }
    fun setOptionsSelectChangeListener(listener: OnOptionsSelectChangeListener?) = apply { changeListener = listener }
    fun setLayoutRes(res: Int, listener: CustomListener?) = apply { layoutRes = res; customListener = listener }
    fun isDialog(isDialog: Boolean) = apply { dialogMode = isDialog }
    fun setSelectOptions(option1: Int) = apply { selectOption = option1 }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
