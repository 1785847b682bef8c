/*
 * Walks the business application flow against the stub backend. Submit on the rules screen opens
 * the form, which is filled through its EditTexts, given an industry from a wheel dialog and an
 * agreed rule, then submitted. The backend's last enterprise is checked field by field. A second
 * test taps submit with one field missing at a time, checking each refusal toast in order and that
 * no enterprise is added. The detail screen is only checked to open with an empty content view.
 */
package com.jallaro.community.wallet

import android.os.SystemClock
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import com.jallaro.community.R
import com.jallaro.community.TestSupport
import com.jallaro.community.TestSupport.click
import com.jallaro.community.TestSupport.server
import com.jallaro.community.TestSupport.str
import com.jallaro.community.TestSupport.text
import com.jallaro.community.view.activity.BusinessDetailActivity
import com.jallaro.community.view.activity.BusinessImportActivity
import com.jallaro.community.view.activity.BusinessImportRuleActivity
import com.jallaro.community.wallet.WalletKit.follow
import com.jallaro.community.wallet.WalletKit.launch
import com.jallaro.community.wallet.WalletKit.via
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** P29 business rules, P30 apply as a business (and its checks), P31 business detail screen. */
@RunWith(RobolectricTestRunner::class)
class BusinessTest {

    /**
     * Returns both screens so the rules screen can be checked to stay open at first and finish
     * after a successful submit.
     */
    private fun form(phone: String): Pair<BusinessImportRuleActivity, BusinessImportActivity> {
        TestSupport.login(phone)
        val rule = via(BusinessImportRuleActivity::class.java) { BusinessImportRuleActivity.startAction(it) }.get()
        click(rule, R.id.tv_import_submit)
        return rule to follow(rule, BusinessImportActivity::class.java).get()
    }

    private fun type(a: BusinessImportActivity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    @Test
    fun p29_p30_rulesThenApply() {
        val (rule, form) = form("13900000301")
        // The rules screen stays open while the form is in front.
        assertFalse(rule.isFinishing)
        type(form, R.id.et_c_all_name, "邻里文化传媒有限公司")
        type(form, R.id.et_c_s_name, "邻里文化")
        type(form, R.id.et_c_business_address, "幸福路120号")
        type(form, R.id.et_c_business_contact_name, "王经理")
        type(form, R.id.et_c_business_contact_phone, "13900000302")
        // industry: the wheel is turned one step down (as a tap below its middle does)
        click(form, R.id.tv_c_business_choice)
        val picker = ShadowDialog.getLatestDialog()
        assertTrue(picker.isShowing)
        val wheel = picker.findViewById<NumberPicker>(R.id.options1)
        // changeValueByOne(true) is NumberPicker's private step to the next value, called by
        // reflection; it starts a scroll rather than setting the value at once.
        ReflectionHelpers.callInstanceMethod<Unit>(wheel, "changeValueByOne", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        SystemClock.sleep(500) // the wheel's scroll takes its time; the next frame ends it
        // After the pause, computeScroll finishes the scroll, which changes the value and fills
        // the industry text.
        wheel.computeScroll()
        assertEquals(str(R.string.home_demand_publish_fc_item_ls_content), text(form, R.id.tv_c_business_choice))
        picker.dismiss()
        click(form, R.id.tb_import_agree_rule)
        click(form, R.id.tv_import_submit)
        waitUntil { form.isFinishing }
        assertEquals("success", TestSupport.toast())
        assertTrue(rule.isFinishing)
        // The industry goes to the backend as the code "2", not as its label.
        assertEquals(listOf("邻里文化传媒有限公司", "2", "邻里文化", "幸福路120号", "王经理", "13900000302"),
            server.enterprises.last().let { e -> listOf("entName", "field", "abbreviationName", "registerAddr", "contractName", "contract_phone").map { e[it] } })
    }

    @Test
    fun formChecksRunInOrderAndSendNothingUntilAllPass() {
        val (_, form) = form("13900000311")
        // Counted before any tap, so the last check shows that no refused submit added an
        // enterprise.
        val before = server.enterprises.size
        val steps = listOf(
            R.id.et_c_all_name to "请填写公司全称", R.id.et_c_business_address to "请填写公司地址",
            R.id.et_c_business_contact_name to "请填写负责人姓名", R.id.et_c_business_contact_phone to "请填写负责人电话")
        // Each round expects the toast of the first still-empty field, then fills that field, so
        // the checks must fire in this order.
        for ((field, message) in steps) {
            Thread.sleep(600) // the submit button ignores taps within 500 ms
            click(form, R.id.tv_import_submit)
            assertEquals(message, TestSupport.toast())
            // The phone gets seven digits, enough for its empty check but not for the format check
            // that follows.
            type(form, field, if (field == R.id.et_c_business_contact_phone) "1390000" else "甲")
        }
        Thread.sleep(600)
        click(form, R.id.tv_import_submit)
        assertEquals(str(R.string.error_phone_number), TestSupport.toast())
        type(form, R.id.et_c_business_contact_phone, "13900000312")
        Thread.sleep(600)
        click(form, R.id.tv_import_submit)
        // The agreement toggle is never tapped in this test, so its check is the last to refuse.
        assertEquals("未同意协议", TestSupport.toast())
        TestSupport.idleFor(300)
        assertEquals(before, server.enterprises.size)
    }

    @Test
    fun p31_businessDetailIsAnEmptyScreen() {
        val a = launch(BusinessDetailActivity::class.java).get()
        assertFalse(a.isFinishing)
        // The activity sets no content view of its own.
        assertEquals(0, a.findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
