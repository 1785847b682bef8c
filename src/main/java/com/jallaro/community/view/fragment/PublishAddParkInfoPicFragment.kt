/*
 * Collects up to six pictures for a park-info form in a three-column grid. picList is shared with
 * the adapter, and an entry with type 1 is an "add" placeholder kept after the pictures while
 * fewer than six remain. New pictures come from the system picker (ACTION_GET_CONTENT) and are
 * inserted in onActivityResult. Tapping a picture sends a placeholder-free copy to
 * ParkInfoPicDetailActivity, whose result replaces picList. The adapter's add, click and delete
 * callbacks drive these flows, and updateLayoutState switches between the grid and the empty
 * layout after each change.
 */
package com.jallaro.community.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallaro.community.R
import com.jallaro.community.adapter.ParkInfoPicAdapter
import com.jallaro.community.entity.ParkInfoPicURI
import com.jallaro.community.interfaces.present.PublishAddParkInfoPicFragmentPresent
import com.jallaro.community.interfaces.view.fragment.PublishAddParkInfoPicFragmentView
import com.jallaro.community.present.fragment.PublishAddParkInfoPicFragmentPresentImpl
import com.jallaro.community.view.activity.ParkInfoPicDetailActivity
import com.jallaro.community.widget.OnIntervalClickListener

class PublishAddParkInfoPicFragment : BasicFragment(), PublishAddParkInfoPicFragmentView,
    ParkInfoPicAdapter.OnActionListener {
    companion object {
        /**
         * The two request codes tell the results apart in onActivityResult; KEY_IMAGE_DATA names
         * the extra both when sending the list and when reading it back.
         */
        const val REQUEST_CODE_IMAGE_DETAIL = 0xfe
        const val KEY_POSITION = "position"
        const val KEY_IMAGE_DATA = "imageDta"
        const val REQUEST_CODE_GET_SYSTEM_IMAGE = 0xff
    }

    private lateinit var picRv: RecyclerView
    private lateinit var emptyPicLayout: RelativeLayout
    /**
     * The adapter is given this same list, so each change here needs a notifyDataSetChanged.
     */
    private val picList = ArrayList<ParkInfoPicURI>()
    private lateinit var parkInfoPicAdapter: ParkInfoPicAdapter
    private lateinit var publishAddParkInfoPicFragmentPresent: PublishAddParkInfoPicFragmentPresent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(
            R.layout.fragment_add_publish_park_info_upload_park_pic,
            container,
            false
        )
        picRv = mView.findViewById(R.id.rv_publish_park_info_pic)
        emptyPicLayout = mView.findViewById(R.id.rl_publish_park_info_pic_empty)
        // Runs before the adapter exists and only touches views; with an empty picList, the empty
        // layout is shown first.
        updateLayoutState()
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter gets this fragment as its view and is registered with the base class.
        publishAddParkInfoPicFragmentPresent = PublishAddParkInfoPicFragmentPresentImpl(requireContext(), this)
        super.setBasePresent(publishAddParkInfoPicFragmentPresent)

        emptyPicLayout.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                addPicCheck()
            }
        })

        parkInfoPicAdapter = ParkInfoPicAdapter(picList, requireContext())
        // With three columns, six entries fill two rows.
        picRv.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        picRv.adapter = parkInfoPicAdapter
        parkInfoPicAdapter.setActionListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            "AddParkInfoPicFragment",
            "onActivityResult:requestCode:$requestCode   resultCode:$resultCode   data:$data"
        )
        // Cancelled picks and detail screens closed without RESULT_OK leave picList unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_GET_SYSTEM_IMAGE -> {
                val parkInfoPicURI = ParkInfoPicURI()
                // The uri is null if the picker returned no intent.
                parkInfoPicURI.uri = data?.data
                val addParkPicBtn = ParkInfoPicURI()
                addParkPicBtn.type = 1
                // type 1 marks the trailing "add picture" slot; with six entries it is replaced
                when (val picListSize = picList.size) {
                    // First picture: the list becomes [picture, add].
                    0 -> {
                        picList.add(parkInfoPicURI)
                        picList.add(addParkPicBtn)
                    }
                    6 -> {
                        // Size six means five pictures plus the add slot; the slot is replaced,
                        // giving six pictures and no add slot.
                        picList[picListSize - 1] = parkInfoPicURI
                    }
                    in 1..5 -> {
                        // Inserting before the last index keeps the add slot last: [a, add]
                        // becomes [a, b, add].
                        picList.add(picListSize - 1, parkInfoPicURI)
                    }
                }
                parkInfoPicAdapter.notifyDataSetChanged()
                updateLayoutState()
            }
            REQUEST_CODE_IMAGE_DETAIL -> {
                // The list is rebuilt entirely from the detail screen's result; a missing intent
                // or extra throws at the !! below.
                picList.clear()
                val parkInfoPicURIS =
                    data!!.getParcelableArrayListExtra<ParkInfoPicURI>(KEY_IMAGE_DATA)
                Log.d("IMAGE_DETAIL", "size:${parkInfoPicURIS!!.size}")
                picList.addAll(parkInfoPicURIS)
                // With one to five pictures, the add slot returns. Six stay full, and zero leaves
                // the list empty, so the empty layout is shown.
                if (picList.size in 1..5) {
                    val addParkPicBtn = ParkInfoPicURI()
                    addParkPicBtn.type = 1
                    picList.add(addParkPicBtn)
                }
                parkInfoPicAdapter.notifyDataSetChanged()
                updateLayoutState()
            }
        }
    }

    private fun updateLayoutState() {
        if (picList.size > 0) {
            picRv.visibility = View.VISIBLE
            emptyPicLayout.visibility = View.GONE
        } else {
            picRv.visibility = View.GONE
            emptyPicLayout.visibility = View.VISIBLE
        }
    }

    private fun addPicCheck() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            // Lets any app that can pick an image return a single content uri.
            type = "image/*"
        }
        startActivityForResult(intent, REQUEST_CODE_GET_SYSTEM_IMAGE)
    }

    override fun add() {
        // Adapter callback for tapping the add slot.
        addPicCheck()
    }

    /**
     * Add slots are removed from a copy that is passed, so picList stays as shown until the detail
     * screen's result rebuilds it.
     */
    override fun click(position: Int) {
        val intent = Intent(context, ParkInfoPicDetailActivity::class.java)
        val sentList = ArrayList(picList)
        val iterator = sentList.iterator()
        while (iterator.hasNext()) {
            val parkInfoPicURI = iterator.next()
            if (parkInfoPicURI.type == 1) {
                iterator.remove()
            }
        }
        // The add slot is always last, so a picture's position is the same in the filtered copy.
        intent.putExtra(KEY_POSITION, position)
        intent.putParcelableArrayListExtra(KEY_IMAGE_DATA, sentList)
        startActivityForResult(intent, REQUEST_CODE_IMAGE_DETAIL)
    }

    /**
     * Adapter callback after a deletion; it removes no picture itself and only restores the
     * trailing add slot or clears a lone add slot. For example, [a, b] becomes [a, b, add].
     */
    override fun delete() {
        val picListSize = picList.size
        val addParkPicBtn = ParkInfoPicURI().apply {
            type = 1
        }
        if (picListSize > 1) {
            if (picList.last().type != 1) {
                picList.add(addParkPicBtn)
            }
        } else {
            // When only the add slot remains, clearing it brings back the empty layout; the list
            // is not empty here, as the add slot follows any picture left below six.
            if (picList[0].type == 1) {
                picList.clear()
            }
        }
        updateLayoutState()
        // The adapter is refreshed after the visibility switch, so the grid redraws with the final
        // list.
        parkInfoPicAdapter.notifyDataSetChanged()
    }


}
