/*
 * Shows the user's published parking spaces. onCreateView binds the views, onActivityCreated
 * creates the presenter and wires the banner, list and click handlers, and each resume or
 * pull-to-refresh asks the presenter to search the user's publishes again. The presenter answers
 * through refreshUI: with no data it shows the default publish layout, otherwise it copies the
 * results into myParkDataList, which the adapter reads. Row actions either go back to the
 * presenter (cancel after a confirm dialog, delete) or open ApplyPublishActivity. The lateinit
 * views are assigned only in onCreateView, so init and refreshUI must run after it.
 */
package com.jallaro.community.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jallaro.community.R
import com.jallaro.community.adapter.BannerAdapter
import com.jallaro.community.adapter.MyPublishParkAdapter
import com.jallaro.community.entity.BannerDataBean
import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.interfaces.present.PublishFragmentPresent
import com.jallaro.community.interfaces.view.fragment.PublishFragmentView
import com.jallaro.community.present.fragment.PublishFragmentPresentImpl
import com.jallaro.community.view.activity.ApplyPublishActivity
import com.jallaro.community.view.activity.MyParkManageActivity
import com.jallaro.community.widget.CancelReservedDialog
import com.jallaro.community.widget.OnIntervalClickListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

//发布停车位页面
class PublishFragment : BasicFragment(), PublishFragmentView {

    /**
     * Created in onActivityCreated; every call goes through ?., so a call made before then does
     * nothing.
     */
    private var publishFragmentPresent: PublishFragmentPresent? = null
    /**
     * The two banner images passed to BannerAdapter in init.
     */
    private val bannerList = listOf(
        BannerDataBean(R.drawable.image_publish_vp_1),
        BannerDataBean(R.drawable.image_publish_vp_2)
    )
    private val indicators = arrayListOf<ImageView>()
    private lateinit var mView: View

    private lateinit var banner: Banner<BannerDataBean, BannerAdapter>
    private lateinit var testTv: TextView
    private var publishRl: RelativeLayout? = null
    private lateinit var publishParkRv: RecyclerView
    private lateinit var processTv: TextView
    private lateinit var applyPublishTv: TextView
    private lateinit var dataPublishTv: TextView
    private lateinit var refreshV: SwipeRefreshLayout
    private lateinit var normalRl: RelativeLayout
    private lateinit var publishAdapter: MyPublishParkAdapter

    /**
     * Shared by reference with publishAdapter, so refreshUI edits it in place instead of replacing
     * it, and the adapter sees the new contents after notifyDataSetChanged.
     */
    private val myParkDataList = arrayListOf<MyPublishInfo>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView =
            inflater.inflate(R.layout.fragment_publish_park_layout, container, false)
        banner = mView.findViewById(R.id.bn_publish_park_publish_banner)
        testTv = mView.findViewById(R.id.tv_publish_my_park_text)
        publishRl = mView.findViewById(R.id.rl_publish_park_publish_layout)
        publishParkRv = mView.findViewById(R.id.rv_publish_park_my_park)
        processTv = mView.findViewById(R.id.tv_publish_park_process)
        applyPublishTv = mView.findViewById(R.id.tv_publish_park_publish_btn)
        dataPublishTv = mView.findViewById(R.id.tv_publish_park_data_publish)
        refreshV = mView.findViewById(R.id.srl_publish_refresh)
        normalRl = mView.findViewById(R.id.rl_normal_publish)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built here, after the views exist, with this fragment as the view, so search results
        // come back through refreshUI.
        publishFragmentPresent = PublishFragmentPresentImpl(requireContext(), this)
        basePresent = publishFragmentPresent
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first show and on each return from an activity started here, so the list is
        // fetched again every time.
        publishFragmentPresent?.searchUserPublish()
    }

    private fun init() {
        val bannerAdapter = BannerAdapter(bannerList, requireContext())
        banner.addBannerLifecycleObserver(this)
        banner.setAdapter(bannerAdapter)
        banner.setIndicator(CircleIndicator(requireContext()))
        publishParkRv.layoutManager = LinearLayoutManager(publishParkRv.context,
            LinearLayoutManager.VERTICAL, false)
        publishAdapter =
            MyPublishParkAdapter(myParkDataList, requireContext())
        // Each row callback passes either the row's id or its whole MyPublishInfo.
        publishAdapter.setOnPublishActionClick(object : MyPublishParkAdapter.OnPublishActionClick {
            override fun cancelApply(id: Int) {
                // Cancelling needs confirmation: only onConfirmClick sends cancelApplyPublish with
                // this id and closes the dialog, so leaving the dialog any other way sends
                // nothing.
                val dialog = CancelReservedDialog(publishParkRv.context,
                    R.string.publish_cancel_confirm_title, R.string.publish_cancel_confirm_content)
                dialog.setConfirmListener(object : CancelReservedDialog.ConfirmListener {
                    override fun onConfirmClick() {
                        publishFragmentPresent?.cancelApplyPublish(id)
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }

            override fun reapply(info: MyPublishInfo) {
                // Reapplying opens the apply screen prefilled with the row's contact name and
                // phone.
                ApplyPublishActivity.startAction(publishParkRv.context, info.contactsName,
                    info.phone)
            }

            override fun delete(id: Int) {
                // Unlike cancel, delete goes straight to the presenter with no confirmation.
                publishFragmentPresent?.deletePublish(id)
            }

        })
        publishParkRv.adapter = publishAdapter
        processTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Swaps the host activity's fl_publish_root content for the progress page, and the
                // unnamed back stack entry lets Back bring this fragment back.
                requireActivity().supportFragmentManager.run {
                    beginTransaction().run {
                        replace(R.id.fl_publish_root, PublishProcessFragment())
                        addToBackStack(null)
                        commit()
                    }
                }
            }
        })
        // This button and dataPublishTv both open an empty apply screen.
        applyPublishTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                ApplyPublishActivity.startAction(requireContext())
            }
        })
        dataPublishTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                ApplyPublishActivity.startAction(requireContext())
            }
        })
        testTv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                val intent = Intent(context, MyParkManageActivity::class.java)
                startActivity(intent)
            }
        })
        // Pull-to-refresh runs the same search as onResume; refreshUI stops the spinner.
        refreshV.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                publishFragmentPresent?.searchUserPublish()
            }
        })
    }

    override fun refreshUI(dataList: ArrayList<MyPublishInfo>?) {
        //当数据为空时，展示默认发布页面
        if (dataList.isNullOrEmpty()) {
            publishRl?.visibility = View.VISIBLE
            dataPublishTv.visibility = View.GONE
            refreshV.visibility = View.GONE
        } else {
            // clear then addAll replaces the contents rather than appending, so repeated refreshes
            // don't duplicate rows.
            myParkDataList.clear()
            myParkDataList.addAll(dataList)
            publishAdapter.notifyDataSetChanged()
            publishRl?.visibility = View.GONE
            dataPublishTv.visibility = View.VISIBLE
            refreshV.visibility = View.VISIBLE
        }
        // Done in both branches so a pull-to-refresh spinner stops even when the result is empty.
        refreshV.isRefreshing = false
    }
}
