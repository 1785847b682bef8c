/*
 * Runs a place search screen. Each edit of the search field is trimmed and passed to the
 * presenter, which answers with suggestion tips through updateTipsList and with the current
 * position through updateNowLocation. Tips without a point are dropped before the list shared with
 * HomeSearchAdapter is refilled and redrawn. onCreate must build the adapter and presenter before
 * initView attaches the adapter and wires the back, cancel and clear controls.
 */
package com.jallaro.community.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.help.Tip
import com.jallaro.community.R
import com.jallaro.community.adapter.HomeSearchAdapter
import com.jallaro.community.interfaces.present.HomeSearchActivityPresent
import com.jallaro.community.interfaces.view.activity.HomeSearchActivityView
import com.jallaro.community.present.activity.HomeSearchActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener

class HomeSearchActivity : BasicActivity(), TextWatcher,HomeSearchActivityView{

    private lateinit var backIv: ImageView
    private lateinit var cancelTv: TextView
    private lateinit var deleteAllIv: ImageView
    private lateinit var searchEt: EditText
    private lateinit var recyclerView: RecyclerView
    /**
     * The same instance is given to HomeSearchAdapter in onCreate. updateTipsList clears and
     * refills it in place and never reassigns it.
     */
    private var mTipsList:ArrayList<Tip> = ArrayList()
    private lateinit var homeSearchAdapter: HomeSearchAdapter
    private var homeSearchActivityPresent: HomeSearchActivityPresent?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_search_layout)
        // The adapter must exist before initView attaches it to the RecyclerView; reading this
        // lateinit field earlier would throw.
        homeSearchAdapter= HomeSearchAdapter(mTipsList,this)
         homeSearchActivityPresent=HomeSearchActivityPresentImpl(this,this)
        setBasePresent(homeSearchActivityPresent)
        initView()

    }
    private fun initView(){
        searchEt=findViewById(R.id.et_home_search)
        searchEt.addTextChangedListener(this)
        backIv=findViewById(R.id.iv_home_search_back)
        cancelTv=findViewById(R.id.tv_home_search_cancel)
        deleteAllIv=findViewById(R.id.iv_home_search_delete_all)
        // It starts hidden while the field is empty. INVISIBLE keeps its layout space, so the row
        // does not shift when onTextChanged shows it.
        deleteAllIv.visibility=View.INVISIBLE
        recyclerView=findViewById(R.id.rv_home_search)
        recyclerView.layoutManager=LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        recyclerView.adapter=homeSearchAdapter
        backIv.setOnClickListener((object :OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                finish()
            }
        }))
        cancelTv.setOnClickListener((object :OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                finish()
            }
        }))
        deleteAllIv.setOnClickListener((object :OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // icon again and makes no search.
                searchEt.setText("")
            }
        }))
        // Replaces the listener set on backIv above
        findViewById<ImageView>(R.id.iv_home_search_back).setOnClickListener(object :OnIntervalClickListener(){
            override fun intervalClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * The clear button shows while the field holds two or more characters.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString().length>=2)
            deleteAllIv.visibility=View.VISIBLE
        else
            deleteAllIv.visibility=View.INVISIBLE
        // The visibility check above uses the untrimmed length, but the search uses the trimmed
        // text. For example, two spaces show the clear icon but send nothing, and the list keeps
        // its previous tips. Input of "  ab " searches for "ab".
        if (s.toString().trim().isNotEmpty())
            homeSearchActivityPresent?.searchTips(s.toString().trim())
        }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun updateTipsList(tipsList: ArrayList<Tip>) {
        val iterator=tipsList.iterator()
        while (iterator.hasNext()){
            val tip=iterator.next()
            // Shortens the full regional name in each tip's district to its short form before
            // display.
            tip.district=tip.district.replace("广西壮族自治区","广西",false)
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing from the list inside this loop would raise. The caller's list is changed as
            // well.
            if (tip.point==null){
                iterator.remove()
            }
        }
        mTipsList.clear()
        mTipsList.addAll(tipsList)
        homeSearchAdapter.notifyDataSetChanged()
    }

    /**
     * Gives the adapter the new position, then redraws every row so they reflect it.
     */
    override fun updateNowLocation(latLng: LatLng) {
        homeSearchAdapter.setNowLocation(latLng)
        homeSearchAdapter.notifyDataSetChanged()
    }
}
