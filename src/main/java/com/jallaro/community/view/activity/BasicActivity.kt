/*
 * Shared base for screens. It hides the title bar, registers each instance with
 * ActivityLiveManager on create and removes it on destroy, and creates a BaseHandler bound to
 * itself. A presenter set by a subclass is released and dropped in onDestroy, and toasts are
 * posted to the UI thread.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.jallaro.community.interfaces.present.BasePresent
import com.jallaro.community.interfaces.view.BaseView
import com.jallaro.community.utils.ActivityLiveManager
import com.jallaro.community.utils.BaseHandler

abstract class BasicActivity : FragmentActivity(),BaseHandler.BaseHandlerCallBack,BaseView{

    protected lateinit var mHandler: BaseHandler
    protected var basePresent:BasePresent? = null
        /**
         * Renames the generated setter so it does not clash on the JVM with the explicit
         * setBasePresent function below.
         */
        @JvmName("setBasePresentField") set

    fun setBasePresent(present: BasePresent?) {
        basePresent = present
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this runs ahead of
        // subclass setContentView calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        ActivityLiveManager.pushActivity(this)
        mHandler = BaseHandler(this, this)
    }

    override fun callBack(msg: Message) {

    }

    override fun onDestroy() {
        super.onDestroy()
        basePresent?.release()
        // Cleared after release so this instance cannot use the released presenter again.
        basePresent = null;
        ActivityLiveManager.pullActivity(this)
    }

    override fun showToast(context: Context, msg: String?) {
        runOnUiThread {
            // A null msg shows as the text "null", because Kotlin's toString on a null value
            // returns that string.
            val toast = Toast.makeText(context,msg.toString(),Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    override fun showProgressDialog(context: Context) {
        Log.d("showProgressDialog","showProgressDialog")
    }

    override fun dismissDialog() {
        Log.d("dismissDialog","dismissDialog")
    }

}
