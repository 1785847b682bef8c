/*
 * Shows a single picture given by a URI. newInstance stores the URI as a string argument under
 * "uri". onActivityCreated reads it back and hands it to Glide, which loads the image into iv.
 */
package com.jallaro.community.view.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jallaro.community.R

class ParkInfoDetailFragment : BasicFragment() {

    companion object {
        /**
         * Build the fragment through this method, because setPicDetail reads the "uri" argument
         * that it sets.
         */
        fun newInstance(uri: Uri): ParkInfoDetailFragment {
            val arg = Bundle().apply {
                putString("uri", uri.toString())
            }
            val mFragment = ParkInfoDetailFragment()
            mFragment.arguments = arg
            return mFragment
        }
    }

    private lateinit var iv: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater.inflate(
            R.layout.fragment_park_info_detail_pic_layout,
            container, false
        );
        iv = mView.findViewById(R.id.iv_park_info_detail_pic)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setPicDetail(arguments?.getString("uri"))
    }

    /**
     * The string is parsed back into a Uri here, reversing the toString done in newInstance.
     */
    private fun setPicDetail(pathStr: String?) {
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request follows the
        // fragment as it stops or is destroyed.
        Glide.with(this)
            .load(Uri.parse(pathStr))
            .into(iv)
    }
}
