/*
 * Presenter for the payment-result screen that only holds the context and view and drops both in
 * release.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.interfaces.present.PayResultActivityPresent
import com.jallaro.community.interfaces.view.activity.PayResultActivityView

class PayResultActivityPresentImpl(_context: Context, _payResultActivityView: PayResultActivityView) :
        PayResultActivityPresent {
    private var context: Context? = _context
    private var payResultActivityView: PayResultActivityView? = _payResultActivityView

    /**
     * Clears both references so the screen can be released.
     */
    override fun release() {
        context = null
        payResultActivityView = null
    }
}
