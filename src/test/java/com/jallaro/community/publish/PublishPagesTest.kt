/*
 * Robolectric tests that host three publish screens in a bare FragmentActivity on a tall 360×1400
 * dp screen and check what they show and where their taps lead. The host helper builds the
 * activity, applies the app theme, adds the fragment at once and then idles the looper. The hub
 * tests wait for RecyclerView rows to be bound before reading them, because a row looked up before
 * its holder exists cannot be read. The back-stack test replaces the hub and pops it again to
 * check that its grid is rebuilt.
 */
package com.jallaro.community.publish

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.waitUntil
import com.jallaro.community.publish.PublishKit.next
import com.jallaro.community.publish.PublishKit.row
import com.jallaro.community.publish.PublishKit.rowText
import com.jallaro.community.view.activity.ApplyPublishActivity
import com.jallaro.community.view.fragment.DemandPublishDynamicFragment
import com.jallaro.community.view.fragment.DemandPublishFragment
import com.jallaro.community.view.fragment.PublishStepFragment
import com.jallaro.community.widget.PublishSuccessDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** P10 steps page, P11 success dialog, P12 demand-publish hub: pieces nothing in the app shows yet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class PublishPagesTest {

    /** A plain activity of the app's theme showing [f]. */
    private fun host(f: Fragment? = null): FragmentActivity {
        val c = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup() drives the lifecycle, so every view inflated in this
        // activity afterwards, the fragment's included, uses the app theme.
        c.get().setTheme(R.style.AppTheme)
        val a = c.setup().get()
        // commitNow adds the fragment synchronously, so its views exist once this returns; with no
        // fragment, as in the dialog test, the activity stays empty.
        f?.let { a.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        TestSupport.idleFor(100)
        return a
    }

    @Test
    fun p10_publishStepsPage() {
        val a = host(PublishStepFragment.newInstance(1))
        val iv = a.findViewById<ImageView>(R.id.iv_publish_step)
        // newInstance(1) must show the second step image; createdFromResId reports which drawable
        // resource the ImageView was loaded from.
        assertEquals(R.drawable.image_publish_vp_2, shadowOf(iv.drawable).createdFromResId)
    }

    @Test
    fun p11_publishSuccessDialog() {
        // The dialog only needs a themed activity, so host() is called with no fragment.
        val dialog = PublishSuccessDialog(host())
        var confirmed = false
        dialog.setConfirmListener(object : PublishSuccessDialog.ConfirmListener {
            // The listener dismisses the dialog itself, so the later isShowing check also proves
            // the click reached this listener.
            override fun onConfirmClick() { confirmed = true; dialog.dismiss() }
        })
        dialog.show()
        // A touch outside must not cancel the dialog, which leaves the confirm view as the way to
        // close it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        dialog.findViewById<View>(R.id.tv_dialog_save_park_success_park).performClick()
        assertTrue(confirmed && !dialog.isShowing)
    }

    @Test
    fun p12_demandPublishHub() {
        val a = host(DemandPublishFragment())
        val grid = a.findViewById<RecyclerView>(R.id.rv_demand_other_function)
        // Position 7 is the last of the eight function tiles; once its holder exists, every tile
        // checked below is bound.
        waitUntil { grid.findViewHolderForAdapterPosition(7) != null }
        assertEquals(str(R.string.home_demand_publish_fc_item_bs_content), rowText(grid, 0, R.id.tv_demand_publish_function_item))
        assertEquals(str(R.string.home_demand_publish_fc_item_more_content), rowText(grid, 7, R.id.tv_demand_publish_function_item))
        // Tile 3's click only shows the not-open toast, with no screen started.
        row(grid, 3).findViewById<View>(R.id.rl_demand_publish_function_item_root).performClick()
        assertEquals(str(R.string.function_not_open_tip), TestSupport.toast())
        val tabs = a.findViewById<TabLayout>(R.id.tl_dynamic_title)
        // Each tab has a custom view, so its label is read from tab_text inside that view and not
        // from the tab's own text.
        assertEquals(listOf("关注", "推荐", "最新"), (0..2).map { TestSupport.text(tabs.getTabAt(it)!!.customView!!.findViewById(R.id.tab_text)) })
        val page = a.findViewById<ViewPager2>(R.id.vp_dynamic_view)
        // This is a lambda because the pager creates its page and list later, so the lookup has to
        // run again on every wait and read.
        val posts = { page.findViewById<RecyclerView>(R.id.rv_demand_dynamic) }
        waitUntil { posts()?.findViewHolderForAdapterPosition(1) != null }
        assertEquals("测试数据公司名称", rowText(posts(), 0, R.id.tv_dp_company_company_name))
        assertEquals(str(R.string.home_demand_publish_dynamic_read_num, 1000), rowText(posts(), 1, R.id.tv_dp_read_num))
        TestSupport.click(a, R.id.rl_publish_item)
        // Tapping the publish row must lead to ApplyPublishActivity.
        next(a, ApplyPublishActivity::class.java)
    }

    @Test
    fun p12_hubBackFromTheBackStack() {
        val a = host(DemandPublishFragment())
        val fm = a.supportFragmentManager
        // Replacing the hub and putting the transaction on the back stack destroys the hub's view,
        // while the fragment stays in the manager.
        fm.beginTransaction().replace(android.R.id.content, PublishStepFragment.newInstance(0)).addToBackStack(null).commit()
        fm.executePendingTransactions()
        assertTrue(fm.fragments.none { it is DemandPublishDynamicFragment })   // the pages are the hub's own
        // Popping brings the hub back and recreates its view from scratch.
        fm.popBackStack()
        // A lambda again, because the grid found before the replace belongs to the destroyed view.
        val grid = { a.findViewById<RecyclerView>(R.id.rv_demand_other_function) }
        waitUntil { grid()?.findViewHolderForAdapterPosition(7) != null }
        // The rebuilt grid must hold exactly eight tiles, the same count as when the hub was first
        // shown.
        assertEquals(8, grid().adapter!!.itemCount)
    }
}
