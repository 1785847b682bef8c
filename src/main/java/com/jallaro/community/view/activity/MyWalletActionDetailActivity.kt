/*
 * Blank screen: onCreate only calls the base class and sets no layout.
 */
package com.jallaro.community.view.activity

import android.os.Bundle

class MyWalletActionDetailActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
