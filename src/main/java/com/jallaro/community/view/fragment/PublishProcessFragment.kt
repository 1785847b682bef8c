/*
 * Shows the publish progress page that PublishFragment pushes onto the back stack; its only
 * behaviour is a back icon that calls the activity's onBackPressed, which pops this page and
 * returns to PublishFragment.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jallaro.community.R
import com.jallaro.community.widget.OnIntervalClickListener

//停车位发布进度页面
class PublishProcessFragment : BasicFragment() {
    private lateinit var back: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView =
            inflater.inflate(R.layout.fragment_publish_progress_layout, container, false)
        back = mView.findViewById(R.id.iv_publish_process_back)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Attached here, not in onCreateView, so it runs once back has been assigned.
        back.setOnClickListener(object :OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                requireActivity().onBackPressed()
            }

        })
    }


}
