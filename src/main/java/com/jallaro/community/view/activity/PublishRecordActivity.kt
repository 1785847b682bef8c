/*
 * Lists published parking records in a RecyclerView and passes each row action to a presenter
 * created with this activity as its view. searchUserPublish runs on every onResume and on each
 * pull-to-refresh. The answer comes back through the refreshUI callback, which refills the
 * myParkDataList shared with the adapter and stops the refresh spinner. Cancelling a record first
 * asks for confirmation in a dialog. Deleting goes to the presenter at once. Reapplying opens
 * ApplyPublishActivity with the record's contact name and phone.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jallaro.community.R
import com.jallaro.community.adapter.MyPublishParkAdapter
import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.interfaces.present.PublishRecordActivityPresent
import com.jallaro.community.interfaces.view.activity.PublishRecordActivityView
import com.jallaro.community.present.activity.PublishRecordActivityPresentImpl
import com.jallaro.community.widget.CancelReservedDialog
import com.jallaro.community.widget.OnIntervalClickListener

/**
 * 固定车位-我的车位管理
 */

class PublishRecordActivity : BasicActivity(), PublishRecordActivityView {

    private var publishRecordActivityPresent: PublishRecordActivityPresent? = null
    private lateinit var backIv: ImageView
    private lateinit var publishParkRv: RecyclerView
    private lateinit var publishAdapter: MyPublishParkAdapter
    /**
     * The adapter is built with this instance, and refreshUI refills it in place and then notifies
     * the adapter rather than assigning a new list.
     */
    private val myParkDataList = ArrayList<MyPublishInfo>()
    private lateinit var refreshV: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_record_layout)
        // The presenter is created and registered before init so the listeners set up there have
        // it to call, and they still reach it through safe calls.
        publishRecordActivityPresent = PublishRecordActivityPresentImpl(this, this)
        setBasePresent(publishRecordActivityPresent)
        init()
    }

    private fun init() {
        backIv = findViewById(R.id.iv_back)
        backIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
        publishParkRv = findViewById(R.id.rv_publish_park_my_park)
        publishParkRv.layoutManager = LinearLayoutManager(
            publishParkRv.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        publishAdapter = MyPublishParkAdapter(myParkDataList, this).apply {
            setOnPublishActionClick(object : MyPublishParkAdapter.OnPublishActionClick {

                // The id reaches cancelApplyPublish only from onConfirmClick, so closing the
                // dialog any other way leaves the record untouched.
                override fun cancelApply(id: Int) {

                    val cancelDialog = CancelReservedDialog(
                        publishParkRv.context,
                        R.string.publish_cancel_confirm_title,
                        R.string.publish_cancel_confirm_content
                    ).also {
                        it.setConfirmListener(object : CancelReservedDialog.ConfirmListener {
                            override fun onConfirmClick() {
                                publishRecordActivityPresent?.cancelApplyPublish(id)
                                // The listener dismisses the dialog itself after forwarding the
                                // id, so a confirmed cancel both sends the request and closes the
                                // prompt.
                                it.dismiss()
                            }
                        })
                    }
                    cancelDialog.show()
                }

                override fun reapply(info: MyPublishInfo) {

                    // Only the record's contact name and phone are passed on, not its id.
                    ApplyPublishActivity.startAction(
                        publishParkRv.context,
                        info.contactsName,
                        info.phone
                    )
                }

                // Unlike cancelApply, deletion gets no confirmation step, and the id goes straight
                // to the presenter.
                override fun delete(id: Int) {

                    publishRecordActivityPresent?.deletePublish(id)
                }
            })
        }
        publishParkRv.adapter = publishAdapter
        refreshV = findViewById(R.id.srl_publish_refresh)
        // A pull runs the same search as onResume, and the spinner keeps turning until refreshUI
        // answers.
        refreshV.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                publishRecordActivityPresent?.searchUserPublish()
            }
        })
    }

    /**
     * This also runs on the first show after onCreate, so loading happens here and not in
     * onCreate, and the list reloads whenever the screen comes back, for example after
     * ApplyPublishActivity closes.
     */
    override fun onResume() {
        super.onResume()
        publishRecordActivityPresent?.searchUserPublish()
    }

    override fun refreshUI(dataList: ArrayList<MyPublishInfo>?) {
        // A null list keeps the rows already on screen.
        dataList?.apply {
            myParkDataList.clear()
            myParkDataList.addAll(dataList)
            publishAdapter.notifyDataSetChanged()
        }
        // A pull-to-refresh ends with each answer, with or without a list.
        refreshV.isRefreshing = false
    }

    override fun showToast(context: Context, msg: String?) {
        super.showToast(context, msg)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * No extras are needed, because the list comes entirely from the presenter's search.
         */
        fun startAction(context: Context) {
            val intent = Intent(context, PublishRecordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
