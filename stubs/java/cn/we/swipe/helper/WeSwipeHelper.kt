/*
 * Stand-in for WeSwipe (com.github.WangcWj:WeSwipe, not served by the registry) class
 * cn.we.swipe.helper.WeSwipeHelper: a row whose holder is a SwipeLayoutTypeCallBack is dragged
 * left by its needSwipeLayout() (translationX, at most getSwipeWidth()); let go past half the
 * width it stays open, showing the menu, else it closes. While a row is open, a touch on another
 * row or on the open row's onScreenView() closes it and goes no further; its menu stays clickable.
 */
package cn.we.swipe.helper

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class WeSwipeHelper internal constructor(recyclerView: RecyclerView) : RecyclerView.SimpleOnItemTouchListener() {

    interface SwipeLayoutTypeCallBack {
        fun getSwipeWidth(): Float
        fun needSwipeLayout(): View
        fun onScreenView(): View
    }

    internal var enabled = true
    private val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
    private var opened: SwipeLayoutTypeCallBack? = null
    private var touched: SwipeLayoutTypeCallBack? = null
    private var swiping = false
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f

    init {
        recyclerView.addOnItemTouchListener(this)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                swiping = false
                touched = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildViewHolder(it) as? SwipeLayoutTypeCallBack }
                val open = opened
                if (open != null && (open !== touched || contains(open.onScreenView(), e))) {
                    closeOpened()
                    touched = null
                    return true
                }
                startX = touched?.needSwipeLayout()?.translationX ?: 0f
            }
            MotionEvent.ACTION_MOVE -> if (enabled && touched != null && !swiping) {
                val dx = e.x - downX
                if (abs(dx) > touchSlop && abs(dx) > abs(e.y - downY)) {
                    swiping = true
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return swiping
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        val row = touched ?: return
        val layer = row.needSwipeLayout()
        val width = row.getSwipeWidth()
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> layer.translationX = (startX + e.x - downX).coerceIn(-width, 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (layer.translationX <= -width / 2) {
                    if (opened !== row) closeOpened()
                    layer.translationX = -width
                    opened = row
                } else {
                    layer.translationX = 0f
                    if (opened === row) opened = null
                }
                touched = null
            }
        }
    }

    internal fun closeOpened() {
        opened?.needSwipeLayout()?.translationX = 0f
        opened = null
    }

    private fun contains(view: View, e: MotionEvent): Boolean {
        val at = IntArray(2)
        view.getLocationOnScreen(at)
        return e.rawX >= at[0] && e.rawX < at[0] + view.width && e.rawY >= at[1] && e.rawY < at[1] + view.height
    }
}
