/*
 * Lets the user pick a place on an AMap 2D map and returns its coordinates to the caller. The
 * presenter drives location updates and POI searches, and the activity renders what comes back.
 * Location fixes arrive through updateLocationMark, which places a location marker and, on the
 * first fix, centres the map and searches nearby. Dragging the map moves a centre marker on every
 * camera change and searches around the new centre once movement finishes. Typing asks for search
 * tips instead, and clearing the text searches around the current centre. Results refill poiList,
 * which backs the list; tapping a row returns RESULT_OK with lat/lng extras and closes the screen.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.jallaro.community.R
import com.jallaro.community.adapter.PublishPoiSearchAdapter
import com.jallaro.community.entity.PublishLocationListData
import com.jallaro.community.interfaces.present.ApplyPublishAddressCheckActivityPresent
import com.jallaro.community.interfaces.view.activity.ApplyPublishAddressCheckActivityView
import com.jallaro.community.present.activity.ApplyPublishAddressCheckActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener
import kotlinx.android.synthetic.main.activity_apply_publish_location_layout.*

/**
 * 发布 选择地址
 */
class ApplyPublishAddressCheckActivity : BasicActivity(),
    AMap.OnCameraChangeListener,
    ApplyPublishAddressCheckActivityView,
    PublishPoiSearchAdapter.OnClick {
    companion object {
        /**
         * Starts the screen without a request code, so the place chosen in click reaches no caller
         * as a result.
         */
        fun startAction(context: Context) {
            context.startActivity(Intent(context, ApplyPublishAddressCheckActivity::class.java))
        }

        /**
         * Uses request code 1; the caller gets the extras set in click through onActivityResult.
         */
        fun startActionForResult(activity: FragmentActivity) {
            activity.startActivityForResult(
                Intent(activity, ApplyPublishAddressCheckActivity::class.java),
                1
            )
        }
    }

    private lateinit var aMap: AMap
    private var zoomLevel = 18f
    private var applyPublishAddressCheckActivityPresent: ApplyPublishAddressCheckActivityPresent? =
        null
    // Last position handed to the adapter through setNowLocation; updateLocationMark replaces it
    // on the first fix or when a fix lies more than 100 m away.
    private var oldLatLng: LatLng = LatLng(-1000.0, -1000.0)

    //当前地图中心点
    private lateinit var nowMapLatLng: LatLng
    // updatePoiList clears and refills this same list rather than assigning a new one, then
    // notifies the adapter, which was given this list at construction.
    private var poiList: MutableList<PublishLocationListData> = mutableListOf()
    private lateinit var poiSearchAdapter: PublishPoiSearchAdapter

    //地图中心marker
    private var centerMarker: Marker? = null

    //地图中心marker视图
    private lateinit var centerMarkerView: View

    //地图定位的视图
    private lateinit var locationMMarkerView: View

    //定位marker
    private var locationMarker: Marker? = null

    //定位坐标
    private lateinit var locationLatLng: LatLng

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_publish_location_layout)
        // The MapView must receive onCreate with the saved state before initMap reads its map; the
        // other lifecycle overrides below forward to it in the same way.
        mv_publish_location_map.onCreate(savedInstanceState)
        applyPublishAddressCheckActivityPresent =
            ApplyPublishAddressCheckActivityPresentImpl(this, this)
        setBasePresent(applyPublishAddressCheckActivityPresent)
        // initMap runs before initView because the listeners set up in initView use aMap and
        // nowMapLatLng, which initMap assigns.
        initMap()
        initView()
    }

    /**
     * 初始化地图
     */
    private fun initMap() {
        aMap = mv_publish_location_map.map
        // Seeding from the initial camera target means nowMapLatLng is set even if the search text
        // is cleared before the map has moved.
        nowMapLatLng = aMap.cameraPosition.target
        aMap.uiSettings.apply {
            isZoomControlsEnabled = false
        }
        // Routes both onCameraChange, called while the map moves, and onCameraChangeFinish, called
        // once it stops, to this activity.
        aMap.setOnCameraChangeListener(this)
    }

    /**
     * 初始化View
     */
    private fun initView() {
        //移动地图中间的点
        centerMarkerView =
            LayoutInflater.from(this).inflate(R.layout.view_publish_center_marker, null)
        //自己位置的点
        locationMMarkerView = LayoutInflater.from(this).inflate(R.layout.view_location, null)
        iv_publish_location_locate.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Before the first fix there is no location to go to.
                if (::locationLatLng.isInitialized) moveMapCamera(locationLatLng)
            }
        })
        //列表
        rv_publish_poi_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        poiSearchAdapter = PublishPoiSearchAdapter(poiList, this)
        rv_publish_poi_rv.adapter = poiSearchAdapter
        poiSearchAdapter.setListener(this)

        et_home_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    //隐藏删除按钮
                    iv_publish_search_delete_all.visibility = View.INVISIBLE
                    // Clearing the search text falls back to nearby places around the current map
                    // centre; nowMapLatLng holds the map's initial centre until the first camera
                    // change.
                    applyPublishAddressCheckActivityPresent?.searchPoi(nowMapLatLng)
                } else {
                    iv_publish_search_delete_all.visibility = View.VISIBLE
                    applyPublishAddressCheckActivityPresent?.searchTip(s.toString())
                }
            }
        })
        iv_publish_search_delete_all.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // Emptying the text fires afterTextChanged with an empty value, which hides this
                // button and searches around the map centre.
                et_home_search.setText("")
            }
        })
        iv_publish_location_back.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * 移动地图到目标位置
     */
    private fun moveMapCamera(latLng: LatLng, zoomLevel: Float = this.zoomLevel) {
        // The default zoom is the last zoom recorded by onCameraChange, starting at 18; the search
        // is started directly for the target point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
        applyPublishAddressCheckActivityPresent?.searchPoi(latLng)
    }

    override fun onResume() {
        super.onResume()
        mv_publish_location_map.onResume()
        // Location tracking runs only between onResume and onPause, so fixes reach
        // updateLocationMark only while the screen is in the foreground.
        applyPublishAddressCheckActivityPresent?.startLocation()
    }

    override fun onPause() {
        super.onPause()
        mv_publish_location_map.onPause()
        applyPublishAddressCheckActivityPresent?.stopLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        mv_publish_location_map.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mv_publish_location_map.onSaveInstanceState(outState)
    }

    /**
     * 添加marker
     */
    private fun addMark(
        latLng: LatLng,
        wp: Float = 0.5f, hp: Float = 0.5f,
        markView: View
    ): Marker {
        // Anchor values are fractions of the icon's width and height: 0.5/0.5 centres the icon on
        // the point, while hp = 1 puts its bottom edge on the point.
        val markerOptions = MarkerOptions()
        markerOptions
            .icon(BitmapDescriptorFactory.fromView(markView))
            .anchor(wp, hp)
            .position(latLng)
        return aMap.addMarker(markerOptions)
    }

    override fun onCameraChange(position: CameraPosition?) {
        // The !! throws if the callback passes a null position or target.
        nowMapLatLng = LatLng(position?.target?.latitude!!, position.target.longitude)
        zoomLevel = position.zoom
        //移动marker
        if (centerMarker == null) {
            centerMarker = addMark(nowMapLatLng, hp = 1f, markView = centerMarkerView)
        } else {
            centerMarker!!.position = nowMapLatLng
        }
    }

    /**
     * 根据地图的位置变化 刷新地址数据
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        Log.d("onCameraChangeFinish","${position?.target?.latitude}   ${position?.target?.longitude}")
        // Searching here instead of in onCameraChange runs one search per drag rather than one per
        // frame of movement.
        applyPublishAddressCheckActivityPresent?.searchPoi(LatLng(position?.target?.latitude!!, position.target?.longitude!!))
    }

    override fun updatePoiList(poiList: List<PublishLocationListData>) {
        this.poiList.clear()
        this.poiList.addAll(poiList)
        poiSearchAdapter.notifyDataSetChanged()
    }

    override fun updateLocationMark(latLng: LatLng, isFirst: Boolean) {
        Log.d("updateLocationMark","lat:${latLng.latitude}  lng:${latLng.longitude}")
        //目标点是否大于100米，大于100米 刷新数据
        if (AMapUtils.calculateLineDistance(oldLatLng, latLng) > 100) {
            oldLatLng = latLng
            poiSearchAdapter.setNowLocation(oldLatLng)
            poiSearchAdapter.notifyDataSetChanged()
        }
        // Kept for the locate button, which does nothing before the first fix arrives since this
        // lateinit field is unset until then.
        locationLatLng = latLng
        // The location marker is centred on the fix and, like the centre marker, created once and
        // then moved.
        if (locationMarker == null) {
            locationMarker = addMark(latLng, markView = locationMMarkerView)
        } else {
            locationMarker?.position = latLng
        }
        // The first fix always centres the map, searches around it and updates the adapter's
        // location, whatever the distance check above decided.
        if(isFirst){
            moveMapCamera(latLng)
            oldLatLng = latLng
            poiSearchAdapter.setNowLocation(oldLatLng)
            poiSearchAdapter.notifyDataSetChanged()
        }
    }

    override fun click(data: PublishLocationListData) {
        val intent = Intent()
        // The caller reads the chosen coordinates under these two keys.
        intent.putExtra("apply_publish_location_lat", data.lat)
        intent.putExtra("apply_publish_location_lng", data.lng)
        setResult(RESULT_OK, intent)
        finish()
    }
}
