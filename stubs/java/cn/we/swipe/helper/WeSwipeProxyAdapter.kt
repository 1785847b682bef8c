/*
 * Stand-in for WeSwipe (com.github.WangcWj:WeSwipe, not served by the registry) class
 * cn.we.swipe.helper.WeSwipeProxyAdapter: an adapter that knows its WeSwipe, so an open row is
 * closed when the data changes (its holder may then show another item). The app sets it both as
 * the property weSwipe and through setWeSwipe().
 */
package cn.we.swipe.helper

import androidx.recyclerview.widget.RecyclerView

abstract class WeSwipeProxyAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val closeOnChange = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = close()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = close()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = close()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = close()
        private fun close() {
            weSwipe?.helper?.closeOpened()
        }
    }

    var weSwipe: WeSwipe? = null
        @JvmName("weSwipeProperty") set(value) {
            if (field == null) registerAdapterDataObserver(closeOnChange)
            field = value
        }

    fun setWeSwipe(weSwipe: WeSwipe?) {
        this.weSwipe = weSwipe
    }
}
