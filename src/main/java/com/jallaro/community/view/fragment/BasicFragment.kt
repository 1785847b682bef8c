/*
 * Base fragment that the screens extend. It holds an optional BasePresent and inflates a shared
 * default layout that subclasses replace by overriding onCreateView. It implements BaseView so
 * that a presenter can ask for toasts and dialogs; onDestroy releases the presenter.
 */
package com.jallaro.community.view.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jallaro.community.R
import com.jallaro.community.interfaces.present.BasePresent
import com.jallaro.community.interfaces.view.BaseView

open class BasicFragment : Fragment(), BaseView {
    protected var basePresent: BasePresent? = null
        /**
         * The setter gets its own JVM name so that it does not clash with setBasePresent below,
         * which would otherwise have the same JVM signature.
         */
        @JvmName("setBasePresentField") set

    fun setBasePresent(present: BasePresent?) {
        basePresent = present
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_test_common_layout,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release runs before the reference is cleared, and it is skipped when no presenter was
        // set.
        basePresent?.release()
        basePresent = null
    }

    /**
     * Only logs; no dialog is shown at this level.
     */
    override fun showProgressDialog(context: Context) {
        Log.d("showProgressDialog", "showProgressDialog")
    }

    override fun dismissDialog() {
        Log.d("dismissDialog", "dismissDialog")
    }


    /**
     * Toast提示
     */
    override fun showToast(context: Context, msg: String?) {
        Log.d("BasicFragment.showToast", "msg:" + msg)
        // Posting to the UI thread lets callers on other threads use this. When the fragment is
        // detached, activity is null and no toast appears.
        this@BasicFragment.activity?.runOnUiThread {
            Toast.makeText(
                context,
                msg.toString(),
                Toast.LENGTH_SHORT
            ).apply {
                setGravity(Gravity.CENTER, 0, 0)
            }.show()
        }
    }
}
