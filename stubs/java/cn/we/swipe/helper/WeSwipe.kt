/*
 * Stand-in for WeSwipe (com.github.WangcWj:WeSwipe, not served by the registry) class
 * cn.we.swipe.helper.WeSwipe: attaches the swipe-menu helper to a RecyclerView.
 */
package cn.we.swipe.helper

import androidx.recyclerview.widget.RecyclerView

class WeSwipe private constructor(internal val helper: WeSwipeHelper) {

    /** 1 (menu under the row) or 2 (menu following the row): both slide needSwipeLayout(), the layout places the menu. */
    fun setType(type: Int): WeSwipe = this

    fun setEnable(enable: Boolean): WeSwipe = apply { helper.enabled = enable }

    companion object {
        @JvmStatic
        fun attach(recyclerView: RecyclerView): WeSwipe = WeSwipe(WeSwipeHelper(recyclerView))
    }
}
