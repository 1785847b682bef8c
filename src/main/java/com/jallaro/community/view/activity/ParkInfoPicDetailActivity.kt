/*
 * Shows a list of picture URIs from the launching intent as a swipeable gallery, lets the user
 * delete the current picture, and returns the remaining list as the activity result. init reads
 * the list and the tapped position and builds one fragment per picture, recording each fragment's
 * hash code. onCreate then installs an adapter that uses those hash codes as item ids. dataList,
 * fragments and fragmentsHashCodes are kept aligned by index, so every delete removes the same
 * index from all three, and nowPosition, set by the page callback, picks which index that is.
 */
package com.jallaro.community.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jallaro.community.R
import com.jallaro.community.entity.ParkInfoPicURI
import com.jallaro.community.view.fragment.ParkInfoDetailFragment
import com.jallaro.community.widget.OnIntervalClickListener

class ParkInfoPicDetailActivity : BasicActivity() {

    /**
     * Holds only the starting count for the first title; later titles read dataList.size.
     */
    private var size = 0
    private var nowPosition = 0
    private var clickPosition = 0
    private lateinit var titleTv: TextView
    private lateinit var deleteIv: ImageView
    private lateinit var vpParkPicDetail: ViewPager2
    private val dataList = ArrayList<ParkInfoPicURI>()
    private val emptyList = ArrayList<ParkInfoPicURI>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Item ids given to the pager. containsItem checks this list, so once a fragment is removed
     * its id no longer matches and the pager drops that page instead of reusing it.
     */
    private val fragmentsHashCodes = ArrayList<Long>()
    private var titleStr = ""
    /**
     * A single result intent that is refilled on each delete and on back, so its extra always
     * carries the latest list.
     */
    private var backIntent: Intent = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_park_info_pic_detail)
        initView()
        init()

        //设置adapter
        vpParkPicDetail.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return dataList.size
            }

            /**
             * 以fragment的hashCode作为item id
             */
            override fun getItemId(position: Int): Long {
                // Ties the id to the fragment object, not its position: after deleting index 1 of
                // 3, the fragment that was at index 2 moves to index 1 but keeps its id, so the
                // pager moves it rather than rebinding the deleted page.
                return fragments[position].hashCode().toLong()
            }

            /**
             * 判断该id对应的fragment是否仍在列表中
             */
            override fun containsItem(itemId: Long): Boolean {
                return fragmentsHashCodes.contains(itemId)
            }
        }
        // Runs after the adapter is set so that the tapped index exists, and the pager scrolls to
        // that picture with animation.
        vpParkPicDetail.setCurrentItem(clickPosition, true)
    }


    /**
     *  初始化view
     */
    private fun initView() {
        titleTv = findViewById(R.id.tv_park_info_pic_detail_title)
        vpParkPicDetail = findViewById(R.id.rv_park_info_pic_detail)
        deleteIv = findViewById(R.id.iv_park_info_pic_detail_delete)

        vpParkPicDetail.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.d("onPageSelected", "position:$position")
                updateTitle(position, dataList.size)
                nowPosition = position
            }
        })
        deleteIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Deleting the only picture ends the screen with an empty list instead of leaving
                // an empty pager.
                if (dataList.size == 1) {//只有一条数据
                    backIntent.putParcelableArrayListExtra("imageDta", emptyList) //返回空数据
                    setResult(Activity.RESULT_OK, backIntent)
                    finish()
                } else {
                    // Removes the same index from all three lists to keep them aligned;
                    // notifyDataSetChanged then makes the adapter check the ids again through
                    // containsItem.
                    dataList.removeAt(nowPosition)
                    fragments.removeAt(nowPosition)
                    fragmentsHashCodes.removeAt(nowPosition)
                    vpParkPicDetail.adapter?.notifyDataSetChanged()
                    backIntent.putParcelableArrayListExtra("imageDta", dataList)
                }
                // Refreshes the title against the new count, so deleting one of 3 pictures changes
                // the total to 2.
                updateTitle(vpParkPicDetail.currentItem, dataList.size)
            }
        })

        findViewById<ImageView>(R.id.iv_park_info_pic_detail_back).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    /**
     *  初始化data
     */
    private fun init() {
        //获取传递过来的数据
        dataList.clear()
        // The launching intent must carry the "imageDta" list, and !! throws if it is absent; a
        // missing "position" falls back to 0.
        dataList.addAll(intent.getParcelableArrayListExtra("imageDta")!!)

        //获取到用户点击的位置,并初始化顶部标题栏
        clickPosition = intent.getIntExtra("position", 0)
        nowPosition = clickPosition
        size = dataList.size
        // updateTitle adds one, so position 0 shows "1/size".
        updateTitle(nowPosition, size)

        //初始化viewPager
        for (i in dataList.indices){
            // Every entry needs a non-null uri. Adding one fragment per picture keeps fragments
            // aligned with dataList by index.
            val fragment = ParkInfoDetailFragment.newInstance(dataList[i].uri!!)
            fragments.add(fragment)
            fragmentsHashCodes.add(fragment.hashCode().toLong())
        }
    }


    /**
     * 更新标题文本
     */
    private fun updateTitle(now: Int, size: Int) {
        // Worked example: now = 2 and size = 5 give "3/5", which is also kept in titleStr.
        titleStr = "${now + 1}" + "/" + "$size"
        titleTv.text = titleStr
    }

    override fun onBackPressed() {
        // RESULT_OK always carries the pictures that are left, even when nothing was deleted.
        backIntent.putParcelableArrayListExtra("imageDta", dataList)
        setResult(Activity.RESULT_OK,backIntent)
        super.onBackPressed()
    }
}
