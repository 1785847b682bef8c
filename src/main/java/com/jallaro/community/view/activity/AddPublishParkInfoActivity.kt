/*
 * Shows a layout whose container holds one PublishAddParkInfoPicFragment, attached once in init.
 * callBack adds nothing beyond the base class handling.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.os.Message

import com.jallaro.community.R
import com.jallaro.community.view.fragment.PublishAddParkInfoPicFragment

class AddPublishParkInfoActivity : BasicActivity(){


    private lateinit var publishAddParkInfoPicFragment : PublishAddParkInfoPicFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_publish_park_info_layout)

        init()
    }

    private fun init(){
        // A recreated activity keeps the fragment restored into the container instead of adding another.
        publishAddParkInfoPicFragment = supportFragmentManager.findFragmentById(R.id.fl_add_publish_park_info_pic_root)
                as? PublishAddParkInfoPicFragment ?: PublishAddParkInfoPicFragment()
        // A fragment that was found is already attached, and adding it again would throw, so init
        // stops here.
        if (publishAddParkInfoPicFragment.isAdded) return
        val transaction = supportFragmentManager.beginTransaction()
        // commit is asynchronous, so the fragment is attached after this call returns.
        transaction.add(R.id.fl_add_publish_park_info_pic_root,publishAddParkInfoPicFragment).commit()

    }


    override fun callBack(msg: Message) {
        super.callBack(msg)

    }


}
