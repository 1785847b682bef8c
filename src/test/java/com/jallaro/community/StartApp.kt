package com.jallaro.community

/*
 * The app's start command (README): runs the manifest's launcher activity under Robolectric with the
 * backend stand-in, lets the app's own flow run (privacy dialog of a first launch, Agree, then the login
 * screen), prints each screen's activity and visible texts and saves a PNG of it under target/.
 * Run alone with: mvn -B test -Dtest=StartApp
 */

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallaro.community.view.activity.LoginRegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        TestSupport.startBackend()
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails unless the manifest has exactly one launcher activity.
        val component = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        val activityClass = Class.forName(component.name).asSubclass(Activity::class.java)
        // setup() runs create, start and resume, so the privacy dialog is already showing.
        val start = Robolectric.buildActivity(activityClass, launch.setClassName(app, component.name)).setup().get()

        // Null when no dialog was shown, which the assert then reports.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("first launch shows the privacy dialog", dialog != null && dialog.isShowing)
        show("1-privacy", start.javaClass.simpleName + " + privacy dialog", dialog.window!!.decorView)
        dialog.findViewById<View>(R.id.tv_home_privacy_agree).performClick()

        // the start screen's own 3 s delay, on Robolectric's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Null if the start screen opened nothing during the 3 s.
        val started = shadowOf(start).nextStartedActivity
        assertEquals(LoginRegisterActivity::class.java.name, started.component!!.className)
        // Built from the recorded intent, so the login screen gets the extras the app sent.
        val next = Robolectric.buildActivity(LoginRegisterActivity::class.java, started).setup().get()
        // An always-true condition idles the main looper once, letting posted work run.
        TestSupport.waitUntil { true }
        show("2-login", next.javaClass.simpleName, next.window.decorView)
    }

    private fun show(name: String, title: String, root: View) {
        println("== screen: $title")
        texts(root).forEach { println("   $it") }
        // Views not laid out report 0; 1080 x 1920 is used instead.
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-$name.png")
        file.parentFile?.mkdirs()
        // PNG is lossless; the quality value has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        // GONE and INVISIBLE subtrees are skipped entirely.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
