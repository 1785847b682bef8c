/*
 * Screen that only runs the shared BasicActivity setup, with no layout or presenter.
 */
package com.jallaro.community.view.activity

import android.os.Bundle

class BusinessDetailActivity : BasicActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
