/*
 * Supplies pages to a com.youth.banner carousel. Each BannerDataBean becomes one page inflated
 * from publish_banner_layout, and Glide loads the bean's imageRes into that page's single image
 * view.
 */
package com.jallaro.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.BannerDataBean

/**
 * The list goes straight to the library's base adapter. The context is kept only so pages can be
 * inflated.
 */
open class BannerAdapter(
    listData: List<BannerDataBean>,
    private val context: Context
) : com.youth.banner.adapter.BannerAdapter<BannerDataBean, BannerAdapter.PublishBannerVH>(
    listData
) {
    class PublishBannerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bannerImage: ImageView = itemView.findViewById(R.id.publish_banner_image)
    }

    /**
     * Inflating with attachToRoot false leaves it to the banner's own RecyclerView to add the
     * page.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): PublishBannerVH {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.publish_banner_layout, parent, false)
        return PublishBannerVH(view)
    }

    override fun onBindView(
        holder: PublishBannerVH?,
        data: BannerDataBean?,
        position: Int,
        size: Int,
    ) {
        Glide.with(holder!!.itemView).load(data!!.imageRes).into(holder.bannerImage)
    }
}
