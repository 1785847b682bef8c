/*
 * Opens the order detail screen when an OrderState event reports that a park was saved. The
 * presenter registers with EventBus when it is created and receives events on the main thread in
 * getStateType. It then asks the view to start OrderDetailActivity. release clears its references
 * and unregisters.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.OrderState
import com.jallaro.community.enums.OrderStateType
import com.jallaro.community.interfaces.present.MainActivityPresent
import com.jallaro.community.interfaces.view.activity.MainActivityView
import com.jallaro.community.view.activity.OrderDetailActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivityPresentImpl(
    _context: Context,
    _mainActivityView: MainActivityView
) : MainActivityPresent {

    private var context: Context? = _context
    private var mainActivityView: MainActivityView? = _mainActivityView

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * 简单通信跳转页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getStateType(_orderState: OrderState) {
        // Only SAVE_PARK_SUCCESS triggers navigation. This subscriber is not sticky, so events
        // posted before registration are not seen.
        when(_orderState.stateType) {
            OrderStateType.SAVE_PARK_SUCCESS -> {
               mainActivityView?.startActivity(OrderDetailActivity::class.java)
            }
            else -> {}
        }
    }

    override fun release() {
        context = null
        mainActivityView = null
        // Without unregistering, EventBus keeps a reference to this presenter and goes on
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }
}
