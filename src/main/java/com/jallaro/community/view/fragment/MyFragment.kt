/*
 * Builds the profile screen. onCreateView inflates the layout and caches the row views and the
 * banner, then onActivityCreated sets up the one-image banner, attaches throttled click listeners
 * to the rows and creates the presenter with this fragment as its view. Most row clicks go through
 * onIntervalClickAction, which compares the clicked view against the rows to pick an activity or
 * dialog. Each onResume asks the presenter for menu info, and refreshMyMenuInfo either fills the
 * name, balance, points and plate fields or resets them to placeholders when the info is null.
 */
package com.jallaro.community.view.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.BannerDataBean
import com.jallaro.community.entity.responseentity.MyMenuInfo
import com.jallaro.community.interfaces.present.MyFragmentPresent
import com.jallaro.community.interfaces.view.fragment.MyFragmentView
import com.jallaro.community.present.fragment.MyFragmentPresentImpl
import com.jallaro.community.view.activity.MyCarActivity
import com.jallaro.community.view.activity.MyParkManageActivity
import com.jallaro.community.view.activity.MyParkRecordHistoryActivity
import com.jallaro.community.view.activity.MyWalletActivity
import com.jallaro.community.view.activity.SettingActivity
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.OnIntervalClickListener
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class MyFragment : BasicFragment() , MyFragmentView{
    private lateinit var myWalletRl : RelativeLayout
    private lateinit var settingRl : RelativeLayout

    private lateinit var myParkManage : RelativeLayout
    private lateinit var contactUs : RelativeLayout

    private lateinit var banner : Banner<BannerDataBean, BannerImageAdapter<BannerDataBean>>

    /**
     * A single local drawable, so the banner always shows one fixed image; binding hands this list
     * to the adapter.
     */
    private val bannerDataList = listOf(BannerDataBean(R.drawable.image_my_invite_bn_1))

    /**
     * Null until onActivityCreated; onResume uses a safe call, so a resume before the presenter
     * exists skips the fetch.
     */
    private var myFragmentPresent : MyFragmentPresent? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val mView =  inflater.inflate(R.layout.fragment_my_layout, container, false)

        myWalletRl = mView.findViewById(R.id.rl_my_wallet)
        settingRl = mView.findViewById(R.id.rl_my_setting)

        myParkManage = mView.findViewById(R.id.rl_my_park_manager)
        contactUs = mView.findViewById(R.id.rl_my_contact_us)

        banner = mView.findViewById(R.id.bn_my_invite_banner)

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // binding uses the banner cached in onCreateView, which the fragment lifecycle runs before
        // this method.
        binding()

        // Five rows (wallet, setting, park manage, contact us, car) send their clicks to
        // onIntervalClickAction, which tells them apart by view identity.
        myWalletRl.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
               onIntervalClickAction(v)
            }
        })
        settingRl.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }

        })
        myParkManage.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }

        })
        contactUs.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }

        })
        // requireView returns the view built in onCreateView, so this is the same row object that
        // onIntervalClickAction looks up later.
        requireView().findViewById<RelativeLayout>(R.id.rl_my_car).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                onIntervalClickAction(v)
            }

        })

        requireView().findViewById<RelativeLayout>(R.id.rl_my_point).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
            }

        })

        // The parking log row opens its history screen directly instead of going through
        // onIntervalClickAction.
        requireView().findViewById<RelativeLayout>(R.id.rl_my_park_log).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                MyParkRecordHistoryActivity.startAction(requireActivity())
            }

        })

        // setBasePresent receives the same presenter instance that onResume later uses.
        myFragmentPresent = MyFragmentPresentImpl(requireContext(), this)
        setBasePresent(myFragmentPresent!!)
    }

    private fun binding(){
        banner.let {
            it.addBannerLifecycleObserver(this)
            // onBindView loads each bean's imageRes through Glide, scoped to the holder's item
            // view, into the holder's image view.
            it.setAdapter(object : BannerImageAdapter<BannerDataBean>(bannerDataList) {
                override fun onBindView(holder: BannerImageHolder?, data: BannerDataBean?, position: Int, size: Int) {
                    Glide.with(holder!!.itemView)
                            .load(data!!.imageRes)
                            .into(holder.imageView)
                }
            })
        }
    }

    /**
     * The when branches compare v by equals, which is object identity for views; each branch looks
     * the row up again from requireView, so it matches the instance that received the listener.
     */
    private fun onIntervalClickAction(v: View?){
        when(v){
            requireView().findViewById<RelativeLayout>(R.id.rl_my_wallet) -> {
                MyWalletActivity.startAction(requireContext())
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_my_park_manager) -> {
                val intent = Intent(context, MyParkManageActivity::class.java)
                startActivity(intent)
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_my_car) -> {
                val intent = Intent(context, MyCarActivity::class.java)
                startActivity(intent)
            }

            // contactUs is the cached field from onCreateView, the same view as rl_my_contact_us.
            contactUs -> {
                CustomerServiceDialog(requireContext()).show()
            }

            else -> {
                // Only the settings row reaches this branch, since it is the one remaining view
                // whose listener calls this method.
                val intent = Intent(context, SettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the menu values are fetched again after returning from any of
        // the activities opened above.
        myFragmentPresent?.searchMyMenuInfo()
    }

    override fun refreshMyMenuInfo(myMenuInfo: MyMenuInfo?) {
        Log.d("refreshMyMenuInfo", "$myMenuInfo")
        // A null info puts the login prompt in the name field and dashes in the other three.
        if(myMenuInfo != null) {
            requireView().findViewById<TextView>(R.id.tv_my_nick_name).text = myMenuInfo.phone
            // Two decimals in the default locale, e.g. a balance of 12.5 shows as 12.50.
            requireView().findViewById<TextView>(R.id.tv_my_wallet).text = "%.2f".format(myMenuInfo.totalBalance)
            requireView().findViewById<TextView>(R.id.tv_my_point).text = myMenuInfo.integral.toString()
            requireView().findViewById<TextView>(R.id.tv_my_car).text = myMenuInfo.plate
        } else {
            requireView().findViewById<TextView>(R.id.tv_my_nick_name).text = "请点击登录"
            requireView().findViewById<TextView>(R.id.tv_my_wallet).text = "--"
            requireView().findViewById<TextView>(R.id.tv_my_point).text = "--"
            requireView().findViewById<TextView>(R.id.tv_my_car).text = "--"
        }
    }


}
