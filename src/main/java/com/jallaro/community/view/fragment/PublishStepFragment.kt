/*
 * Shows one step image chosen by a position argument: newInstance stores the position in the
 * arguments bundle under "position", and onActivityCreated reads it back to pick the drawable.
 */
package com.jallaro.community.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jallaro.community.R

//发布停车位步骤介绍
class PublishStepFragment : BasicFragment() {
    private lateinit var iv :ImageView
    companion object {
        fun newInstance(position: Int): PublishStepFragment {
            val bundle = Bundle()
            // Stored in arguments rather than a field because the arguments bundle is kept when
            // the system recreates the fragment.
            bundle.putInt("position", position)
            val fragment = PublishStepFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_publish_step_layout, container, false)

        iv = mView.findViewById(R.id.iv_publish_step)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            val pos = it.getInt("position")
            // Only 0 and 1 set an image; a missing key reads as 0 and shows the first image, while
            // any other value leaves the layout's default image.
            when (pos){
                0->iv.setImageResource(R.drawable.image_publish_vp_1)
                1->iv.setImageResource(R.drawable.image_publish_vp_2)
            }
        }
    }
}
