/*
 * Stand-in for net.arvin PermissionHelper (net.arvin:permissionhelper, not served by the registry)
 * class net.arvin.permissionhelper.PermissionUtil: checks the Android permissions and requests the
 * missing ones from the system (through a headless fragment that receives the answer), then calls
 * back granted = all granted, isAlwaysDenied = one was denied with "don't ask again" (no rationale
 * to show). The library's explanation and go-to-settings dialogs are not there: every caller turns
 * them off (setShowRequest(false), setShowSetting(false)).
 */
package net.arvin.permissionhelper

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

class PermissionUtil private constructor(private val activity: FragmentActivity?, private val fragment: Fragment?) {

    class Builder {
        private var activity: FragmentActivity? = null
        private var fragment: Fragment? = null

        fun with(activity: FragmentActivity) = apply { this.activity = activity }
        fun with(fragment: Fragment) = apply { this.fragment = fragment }
        fun setShowRequest(showRequest: Boolean) = this
        fun setShowSetting(showSetting: Boolean) = this
        fun setRequestCancelable(cancelable: Boolean) = this
        fun build() = PermissionUtil(activity, fragment)
    }

    interface RequestPermissionListener {
        fun callback(granted: Boolean, isAlwaysDenied: Boolean)
    }

    fun request(explain: String, permission: String, listener: RequestPermissionListener) =
        request(explain, arrayOf(permission), listener)

    fun request(explain: String, permissions: Array<String>, listener: RequestPermissionListener) {
        val context = fragment?.requireContext() ?: activity!!
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            listener.callback(true, false)
            return
        }
        val manager: FragmentManager = fragment?.childFragmentManager ?: activity!!.supportFragmentManager
        val asker = RequestFragment().also { it.listener = listener }
        manager.beginTransaction().add(asker, RequestFragment::class.java.name).commitNowAllowingStateLoss()
        @Suppress("DEPRECATION")
        asker.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    /** Receives the system's answer to the request. */
    class RequestFragment : Fragment() {
        internal var listener: RequestPermissionListener? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val denied = permissions.indices.filter { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
            @Suppress("DEPRECATION")
            val alwaysDenied = denied.any { !shouldShowRequestPermissionRationale(permissions[it]) }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            listener?.callback(permissions.isNotEmpty() && denied.isEmpty(), alwaysDenied)
        }
    }

    private companion object {
        const val REQUEST_CODE = 0x5A
    }
}
