/*
 * Collects a business import application and passes it to the presenter. onCreate builds the views
 * and the business-type picker, then wires the listeners, then creates the presenter. The picker's
 * change listener fills the shared type field, and the submit listener reads it along with the
 * form. Submit checks the form in a fixed order and sends a BusinessImportReq only when every
 * check passes. applySuccess is the presenter's callback that closes the flow.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.jallaro.community.R
import com.jallaro.community.entity.requestentity.BusinessImportReq
import com.jallaro.community.interfaces.present.BusinessImportActivityPresent
import com.jallaro.community.interfaces.view.activity.BusinessImportActivityView
import com.jallaro.community.present.activity.BusinessImportActivityPresentImpl
import com.jallaro.community.utils.ActivityLiveManager
import com.jallaro.community.utils.InfoUtils
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.OnIntervalClickListener

class BusinessImportActivity : BasicActivity(), BusinessImportActivityView {

    private var businessImportActivityPresent: BusinessImportActivityPresent? = null
    /**
     * Business type sent in the request. It stays 0 until the picker's change listener runs, and
     * then it holds the picked index plus one.
     */
    private var type=0

    private lateinit var backIv: ImageView
    private lateinit var allNameEt: EditText
    private lateinit var sNameEt: EditText
    private lateinit var businessAddressEt: EditText
    private lateinit var contactNameEt: EditText
    private lateinit var contactPhoneEt: EditText
    private lateinit var ruleTb: ToggleButton
    private lateinit var customerTv: TextView
    private lateinit var submitTv: TextView
    private lateinit var choiceBusinessTv: TextView

    /**
     * Picker entries. Their positions decide the type code, so reordering or inserting entries
     * changes what is sent.
     */
    private val typeList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_import_layout)

        initView()
        initListener()

        // The presenter is kept in businessImportActivityPresent for submit and also registered
        // with the base class. Submit does nothing while businessImportActivityPresent is null.
        setBasePresent(BusinessImportActivityPresentImpl(this, this).also { businessImportActivityPresent = it })

    }

    /**
     * Built in initView. The choice click listener shows it, so initView must run before that
     * click can happen.
     */
    private lateinit var optionsPickerView: OptionsPickerView<String>
    private fun initView() {
        backIv = findViewById(R.id.iv_title_back)
        allNameEt = findViewById(R.id.et_c_all_name)
        sNameEt = findViewById(R.id.et_c_s_name)
        businessAddressEt = findViewById(R.id.et_c_business_address)
        contactNameEt = findViewById(R.id.et_c_business_contact_name)
        contactPhoneEt = findViewById(R.id.et_c_business_contact_phone)
        ruleTb = findViewById(R.id.tb_import_agree_rule)
        customerTv = findViewById(R.id.tv_customer)
        submitTv = findViewById(R.id.tv_import_submit)
        choiceBusinessTv = findViewById(R.id.tv_c_business_choice)

        typeList.add(getString(R.string.home_demand_publish_fc_item_bs_content))
        typeList.add(getString(R.string.home_demand_publish_fc_item_ls_content))
        typeList.add(getString(R.string.home_demand_publish_fc_item_cs_content))
        typeList.add(getString(R.string.home_demand_publish_fc_item_b_sell_content))
        typeList.add(getString(R.string.home_demand_publish_fc_item_h_content))
        typeList.add(getString(R.string.home_demand_publish_fc_item_play_drink_content))
        typeList.add(getString(R.string.home_demand_publish_fc_item_salon_content))
        // The eighth entry sits at index 7, so picking it sends type 8.
        typeList.add("其他")

        // The confirm listener below is empty. The type is taken only from the select-change
        // listener, which runs as the wheel moves.
        optionsPickerView = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
                // 返回的分别是三个级别的选中位置
            })
            .setLabels("", "", "")
            .setCyclic(false, false, false)
            .setOutSideCancelable(true)
            .isRestoreItem(true)
            .setSubmitText("")
            .setCancelText("")
            .setSubCalSize(0)
            .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
                    // options1 indexes typeList, so the label and the type code always match. For
                    // example, index 2 shows the third string and sets type 3.
                    choiceBusinessTv.text = typeList[options1]
                    type=options1+1
                }

            })
            .setLayoutRes(
                R.layout.business_type_picker_custom_layout
            ) {
            }
            .isDialog(true)
            .build()
        // These window and container tweaks make the picker dialog span the full width and slide
        // in at the bottom.
        val dialog = optionsPickerView.dialog
        val dialogParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogParams.leftMargin = 0
        dialogParams.rightMargin = 0
        optionsPickerView.dialogContainerLayout.layoutParams = dialogParams
        // The window may be null, in which case the animation, gravity and background are left as
        // they are.
        dialog.window?.let {
            it.setWindowAnimations(R.style.picker_view_slide_anim)
            it.decorView.setPadding(0, 0, 0, 0)
            it.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL)
            it.decorView.background = ColorDrawable(Color.TRANSPARENT)
        }
        // Loads the single-level list; only the first wheel is used.
        optionsPickerView.setPicker(typeList)

    }

    private fun initListener() {
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
        customerTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                CustomerServiceDialog(this@BusinessImportActivity).show()
            }
        })
        choiceBusinessTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                optionsPickerView.show()
            }
        })
        // Checks stop at the first failure, showing a toast and returning. The order is full name,
        // address, contact name, empty phone, phone format, then the agreement toggle.
        submitTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                val allNameStr = allNameEt.text.toString().trim()
                // The short name is never checked, so it can be sent empty.
                val sNameStr = sNameEt.text.toString().trim()
                val businessAddressStr = businessAddressEt.text.toString().trim()
                val contactNameStr = contactNameEt.text.toString().trim()
                val contactPhoneStr = contactPhoneEt.text.toString().trim()
                if (allNameStr.isEmpty()) {
                    showToast(this@BusinessImportActivity, "请填写公司全称")
                    return
                } else if (businessAddressStr.isEmpty()) {
                    showToast(this@BusinessImportActivity, "请填写公司地址")
                    return
                } else if (contactNameStr.isEmpty()) {
                    showToast(this@BusinessImportActivity, "请填写负责人姓名")
                    return
                } else if (contactPhoneStr.isEmpty()) {
                    showToast(this@BusinessImportActivity, "请填写负责人电话")
                    return
                } else if (!InfoUtils.isPhoneNumber(contactPhoneStr)) {
                    showToast(
                        this@BusinessImportActivity, getString(R.string.error_phone_number)
                    )
                    return
                } else if (!ruleTb.isChecked) {
                    showToast(this@BusinessImportActivity, "未同意协议")
                    return
                }
                // Argument order must match the BusinessImportReq constructor: full name, type,
                // short name, address, contact name, phone. If the user never moved the picker,
                // type is 0.
                businessImportActivityPresent?.applySubmitImport(
                    BusinessImportReq(
                        allNameStr,
                        type,
                        sNameStr,
                        businessAddressStr,
                        contactNameStr,
                        contactPhoneStr
                    )
                )
            }
        })
    }

    /**
     * View callback for a successful submit. It hands the rule screen's class to
     * ActivityLiveManager, then finishes this screen.
     */
    override fun applySuccess() {
        ActivityLiveManager.pullActivity(BusinessImportRuleActivity::class.java)
        finish()
    }

    companion object {
        /**
         * Launches with a bare intent and no extras; the form always starts empty.
         */
        fun startAction(context:Context){
            val intent = Intent(context,BusinessImportActivity::class.java)
            context.startActivity(intent)
        }
    }

}
