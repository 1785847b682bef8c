/*
 * Shows a full-screen 2D map that follows the device location, names the place under the map
 * centre and marks filtered nearby points of interest. Location fixes from AMapLocationClient move
 * an accuracy circle and a position marker, and each finished camera move starts three presenter
 * queries tagged with one timestamp. The presenter reports back through the HomeFragmentView
 * methods, and updatePoiMarker only redraws markers once both results for the latest timestamp
 * have arrived. Buttons open search, park saving, customer service and a QR scanner; a scanned
 * lockId is handed to the presenter, and an active parking order blocks scanning and park saving.
 */
package com.jallaro.community.view.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.Circle
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.bumptech.glide.Glide
import com.jallaro.community.R
import com.jallaro.community.entity.BannerDataBean
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.entity.MapPoiEntry
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.entity.responseentity.CustomPoi
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.interfaces.present.HomeFragmentPresent
import com.jallaro.community.interfaces.view.fragment.HomeFragmentView
import com.jallaro.community.present.fragment.HomeFragmentPresentImpl
import com.jallaro.community.utils.SensorHelper
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.HomeSearchActivity
import com.jallaro.community.view.activity.SaveParkActivity
import com.jallaro.community.widget.CustomerServiceDialog
import com.jallaro.community.widget.HomeCouponsDialog
import com.jallaro.community.widget.OnIntervalClickListener
import com.google.zxing.client.android.CaptureActivity
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

import net.arvin.permissionhelper.PermissionUtil

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own map location source, location listener, camera listener and marker click
 * listener, so all map callbacks land on this instance.
 */
class HomeFragment : BasicFragment(), HomeFragmentView, LocationSource,
    AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private lateinit var mView: View

    private lateinit var mapView: MapView
    private lateinit var amap: AMap

    private var homeFragmentPresent: HomeFragmentPresent? = null

    /**
     * Assigned only in activate(), which the map calls as a LocationSource; onResume, onPause and
     * onDestroy use it, so activate must have run before onResume.
     */
    private lateinit var mLocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption

    /**
     * Starts at -1, becomes 18 on the first fix and then tracks the zoom of each finished camera
     * move, so moveMapCamera(LatLng) keeps the user's current zoom.
     */
    private var mZoomLevel = -1f
    /**
     * Assigned on the first fix only; later fixes move and resize this same circle.
     */
    private lateinit var mCircle: Circle

    /**
     * Placeholder until the first fix (LatLng clamps it into range); the locate button moves the
     * camera only once isFirstFix is set.
     */
    private var mLocation: LatLng = LatLng(-1000.0, -1000.0)

    /**
     * Inflated without being attached; it is only rendered into marker bitmaps by
     * BitmapDescriptorFactory.fromView.
     */
    private lateinit var locationMarkView: View
    private lateinit var centerMarkerView: View

    /**
     * Created on the first fix, then repositioned on each later fix and handed to mSensorHelper.
     */
    private lateinit var mMarker: Marker
    private var mCenterMarker: Marker? = null
    private var isFirstFix = false//首次收到location信号

    private lateinit var mSensorHelper: SensorHelper

    private lateinit var banner: Banner<BannerDataBean, BannerImageAdapter<BannerDataBean>>
    private lateinit var checkLayout: RelativeLayout
    private lateinit var searchLayout: RelativeLayout
    private lateinit var locationIv: ImageView
    private lateinit var bannerLayout: View
    private lateinit var mMyPark: TextView
    private lateinit var pointName: TextView
    /**
     * Set from the POI search result; empty until the first result arrives.
     */
    private var poiId: String = ""
    /**
     * Set just before a camera move made in code (locate button or first fix), forwarded with the
     * next reverse-geocode request and reset once that move finishes, so user drags are sent with
     * false.
     */
    private var isNeedToSet = false
    private var isHaveParkingOrder = false//是否有正在进行的停车订单
    private var mMapPoiEntry: MapPoiEntry? = null
    private var mCustomPoi: CustomPoi? = null

    /**
     * Stamp of the most recent finished camera move; replies carrying any other stamp are treated
     * as stale.
     */
    private var timeStamp: Long = 0
    /**
     * POI markers currently on the map, kept so the next redraw can remove them.
     */
    private var poiMarkList = ArrayList<Marker>()

    private lateinit var parkingOrderTv: TextView

    private lateinit var scanLl: LinearLayout

    private var couponsDialog: HomeCouponsDialog? = null

    private var bannerDataList = listOf(
        BannerDataBean(R.drawable.image_home_banner_1),
        BannerDataBean(R.drawable.image_home_banner_2),
        BannerDataBean(R.drawable.image_home_banner_3)
    )

    companion object {
        // Stroke and fill of the accuracy circle; the fill alpha of 10 keeps the map readable
        // beneath it.
        private val STROKE_COLOR: Int = Color.argb(180, 3, 145, 255)//边框颜色
        private val FILL_COLOR: Int = Color.argb(10, 0, 0, 180)//填充颜色
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only views from the inflated layout are looked up here; the map view waits for
        // onActivityCreated so it can receive the saved state.
        mView = inflater.inflate(R.layout.fragment_home_map_full_layout, container, false)
        locationMarkView = inflater.inflate(R.layout.view_location, container, false)
        centerMarkerView = inflater.inflate(R.layout.view_center_marker, container, false)
        bannerLayout = mView.findViewById(R.id.banner_home_map)
        checkLayout = mView.findViewById(R.id.rl_home_map_search_check)
        searchLayout = mView.findViewById(R.id.rl_home_map_search)
        locationIv = mView.findViewById(R.id.iv_home_map_location)
        mMyPark = mView.findViewById(R.id.tv_home_map_save_park_myself)
        pointName = mView.findViewById(R.id.tv_home_map_search_address)
        parkingOrderTv = mView.findViewById(R.id.tv_home_parking_order)
        banner = mView.findViewById(R.id.home_banner)
        scanLl = mView.findViewById(R.id.ll_home_map_scan)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mapView = mView.findViewById(R.id.map_home_map)
        // The MapView must get onCreate before its map is read on the next line.
        mapView.onCreate(savedInstanceState)
        amap = mapView.map
        setMap(amap)
        initView()
        init()
    }

    private fun initView() {
        couponsDialog = HomeCouponsDialog(requireContext())
        // Ignored until the first fix, because before that mLocation still holds the placeholder.
        locationIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                if (isFirstFix) {
                    isNeedToSet = true
                    moveMapCamera(mLocation)
                }
            }
        })
        searchLayout.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                startActivity(Intent(activity, HomeSearchActivity::class.java))
            }
        })
        checkLayout.setOnClickListener {

        }
        mMyPark.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                // With an ongoing parking order the button flashes the order entry instead of
                // opening park saving.
                if (!isHaveParkingOrder) {
                    SaveParkActivity.startAction(requireContext(), poiId)
                } else {
                    startFlash(parkingOrderTv, R.anim.home_flash_anim)
                }
            }
        })
        // view is non-null here because onCreateView has already returned mView.
        val customerIv = view!!.findViewById<ImageView>(R.id.iv_home_map_customer)
        customerIv.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                val customerServiceDialog = CustomerServiceDialog(requireContext())
                customerServiceDialog.show()
            }
        })

        //banner
        banner.addBannerLifecycleObserver(this)
            ?.setAdapter(object : BannerImageAdapter<BannerDataBean>(bannerDataList) {
                override fun onBindView(
                    holder: BannerImageHolder?,
                    data: BannerDataBean?,
                    position: Int,
                    size: Int
                ) {
                    // Each banner page loads a local drawable resource through Glide.
                    Glide.with(holder!!.itemView)
                        .load(data!!.imageRes)
                        .into(holder.imageView)
                }
            })

        scanLl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                val permissionUtil = PermissionUtil.Builder().with(this@HomeFragment)
                    .setShowRequest(false)
                    .setShowSetting(false)
                    .setRequestCancelable(false)
                    .build()
                permissionUtil.request(
                    "", Manifest.permission.CAMERA,
                    object : PermissionUtil.RequestPermissionListener {
                        override fun callback(granted: Boolean, isAlwaysDenied: Boolean) {
                            // The camera permission result decides between opening the scanner and
                            // showing a denial toast.
                            if (granted) {
                                scanOrder()
                            } else if (!granted || isAlwaysDenied) {
                                showToast(requireContext(), getString(R.string.app_permission_camera_denied))
                            }
                        }
                    }
                )
            }
        })
    }

    private fun scanOrder() {
        if (!isHaveParkingOrder) {
            // This request code is the one onActivityResult checks before reading the scan result.
            startActivityForResult(
                Intent(requireActivity(), CaptureActivity::class.java),
                49374
            )
        } else {
            startFlash(parkingOrderTv, R.anim.home_flash_anim)
        }
    }

    private fun init() {
        // The presenter is created after setMap, so camera callbacks arriving earlier reach a null
        // presenter and are skipped through the safe calls.
        homeFragmentPresent = HomeFragmentPresentImpl(this, requireContext())
        basePresent = homeFragmentPresent
        mSensorHelper = SensorHelper(requireContext())
        val permissionUtil = PermissionUtil.Builder()
            .with(this)
            .setShowRequest(false)
            .setShowSetting(false)
            .setRequestCancelable(false)
            .build()
        // The result of the location permission request is only logged.
        permissionUtil.request(
            "申请权限", Utils.aMapNeedPermissions,
            object : PermissionUtil.RequestPermissionListener {
                override fun callback(granted: Boolean, isAlwaysDenied: Boolean) {
                    Log.d("HomeFragment", "granted:$granted  isAlwaysDenied:$isAlwaysDenied")
                }
            })
    }

    /**
     * 设置一些amap的属性
     */
    private fun setMap(aMap: AMap) {
        val uiSettings = aMap.uiSettings
        //缩放按钮是否可见
        uiSettings.isZoomControlsEnabled = false
        //Location Source 定位回调
        aMap.setLocationSource(this)
        //显示定位图标
        aMap.isMyLocationEnabled = true
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMarkerClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d("homeFragment", "onResume")
        // Map, sensor and location updates run only between onResume and onPause.
        mapView.onResume()
        mSensorHelper.registerSensorListener()
        mLocationClient.startLocation()
        // Asks again for the active order on every resume so the order entry and the scan and park
        // guards stay current.
        homeFragmentPresent?.queryActiveOrder()
        val isCouponShown = Utils.getDefaultMMKV()?.decodeBool("coupon_show", false)
        // Coupons are queried only while the stored "coupon_show" flag is false; the flag is
        // written right after the query, not after the dialog is shown.
        if (!isCouponShown!!) {
            homeFragmentPresent?.queryCoupons()
            Utils.getDefaultMMKV()?.encode("coupon_show", true)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("homeFragment", "onPause")
        mSensorHelper.unRegisterSensorListener()
        mLocationClient.stopLocation()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops updates before the client is destroyed; clearing isFirstFix makes the next first
        // fix create a new circle and marker.
        deactivate()
        isFirstFix = false
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * 定位激活
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        // Builds a high-accuracy client with this fragment as its listener; it is started in
        // onResume, not here.
        mLocationClient = AMapLocationClient(context)
        mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.setLocationListener(this)
    }

    override fun deactivate() {
        mLocationClient.stopLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Failed fixes are only logged and leave the circle, marker and mLocation unchanged.
        if (amapLocation!!.errorCode != 0) {
            Log.d("onLocationChanged", "errorCode:${amapLocation.errorCode}    errorMsg:${amapLocation.errorInfo}")
        } else {
            val location = LatLng(amapLocation.latitude, amapLocation.longitude)
            val eventBusMapInfo = EventBusMapInfo(MapInfoType.LOCATION_INFO)
            eventBusMapInfo.latLng = location
            // Posted sticky, so a subscriber registering later still receives the latest location.
            EventBus.getDefault().postSticky(eventBusMapInfo)
            mLocation = location
            // The first fix creates the circle and marker and centres the camera at zoom 18; each
            // later fix only moves them, with the circle radius set to the reported accuracy in
            // metres.
            if (!isFirstFix) {
                isFirstFix = true
                addCircle(location, amapLocation.accuracy.toDouble())
                mMarker = addMarker(location, locationMarkView)
                mSensorHelper.setCurrentMarker(mMarker)
                //首次定位,选择移动到地图中心
                mZoomLevel = 18f
                isNeedToSet = true
                moveMapCamera(location, mZoomLevel)
            } else {
                mCircle.center = location
                mCircle.radius = amapLocation.accuracy.toDouble()
                mMarker.position = location
            }
        }
    }

    /**
     * 添加圆形区域
     */
    private fun addCircle(latLng: LatLng, radius: Double) {
        // The circle colours come from STROKE_COLOR and FILL_COLOR, with a 1-pixel outline.
        val circleOptions = CircleOptions()
        circleOptions.apply {
            strokeWidth(1f)
            fillColor(FILL_COLOR)
            strokeColor(STROKE_COLOR)
            center(latLng)
            radius(radius)
        }
        mCircle = amap.addCircle(circleOptions)
    }

    /**
     * 添加定位标记
     */
    private fun addMarker(latLng: LatLng, markerIconView: View, wp: Float = 0.5f, hp: Float = 0.5f): Marker {
        val markerBit = BitmapDescriptorFactory.fromView(markerIconView)
        val markerOptions = MarkerOptions()
        markerOptions.apply {
            icon(markerBit)
            // Default anchors of 0.5, 0.5 centre the icon on the coordinate, which suits the round
            // location icon.
            anchor(wp, hp)
            position(latLng)
        }
        return amap.addMarker(markerOptions)
    }


    /**
     * 加载中心点标记
     */
    private fun updateCenterMarker(latLng: LatLng) {
        if (mCenterMarker == null) {
            // Bottom-centre anchor (hp = 1) puts the tip of the pin on the map centre, and zIndex
            // 100 raises it above the POI markers.
            mCenterMarker = addMarker(latLng, centerMarkerView, wp = 0.5f, hp = 1f)
            mCenterMarker!!.zIndex = 100f
        } else {
            mCenterMarker?.position = latLng
        }
    }

    /**
     * 更新地图中心点地址
     */
    private fun setSearchNameAddress(nameStr: String, address: String, _poiId: String) {
        // The address argument is not stored; only the name is shown and the POI id is kept for
        // SaveParkActivity.
        pointName.text = nameStr
        poiId = _poiId
    }

    /**
     * 移动地图定位到固定点
     */
    private fun moveMapCamera(latLng: LatLng, zoomLevel: Float) {
        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
    }

    /**
     * 地图移动动画开始
     */
    override fun onCameraChange(position: CameraPosition?) {
        // Fires repeatedly during a move, hiding the banner and keeping the centre pin on the
        // camera target.
        bannerLayout.visibility = View.GONE
        updateCenterMarker(position?.target!!)
    }

    /**
     * 地图移动动画结束
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        // One stamp is shared by the POI search and the custom POI query, so updatePoiMarker can
        // pair their replies.
        timeStamp = System.currentTimeMillis()
        mZoomLevel = position?.zoom!!
        homeFragmentPresent?.searchReGeocodeResult(position.target, isNeedToSet)
        homeFragmentPresent?.searchPoi(position.target, timeStamp)
        homeFragmentPresent?.queryCustomPoiList(position.target.latitude, position.target.longitude, timeStamp)
        // Reset only after the reverse-geocode request has been sent with the flag.
        if (isNeedToSet) {
            isNeedToSet = false
        }
    }


    override fun moveMapCamera(latLng: LatLng) {
        // Keeps the current zoom; before the first fix or camera finish this is still -1.
        moveMapCamera(latLng, mZoomLevel)
    }

    /**
     * 更新Poi标记
     */
    override fun updatePoiMarker(mapPoiEntry: MapPoiEntry?, customPoi: CustomPoi?) {
        Log.e("updatePoiMarker", "mapPoiEntry.timeStamp:${mapPoiEntry?.timeStamp}   customPoi.timeStamp:${customPoi?.timeStamp}   timeStamp:$timeStamp")
        // Accepts a POI result only if it belongs to the latest camera move; for example, with
        // stops at stamps 1000 then 2000, a late reply for 1000 is dropped because timeStamp is
        // now 2000.
        if (mapPoiEntry?.timeStamp == timeStamp) {
            Log.e("updatePoiMarker", "mapPoiEntry?.timeStamp == timeStamp   in")
            mMapPoiEntry = mapPoiEntry
            // The first POI of the result supplies the centre name and the poiId used by park
            // saving.
            val poiItem: PoiItem = mapPoiEntry.poiResult.pois[0]
            val nameStr = Utils.filterAddressString(poiItem.toString())
            val address = poiItem.snippet
            setSearchNameAddress(nameStr, address, poiItem.poiId)
        }
        if (customPoi?.timeStamp == timeStamp) {
            Log.e("updatePoiMarker", "customPoi?.timeStamp == timeStamp   in")
            mCustomPoi = customPoi
        }
        // Markers are redrawn only when both stored results share a stamp; a pair from an older
        // move stays stored until the matching second reply comes in.
        if (mMapPoiEntry?.timeStamp == mCustomPoi?.timeStamp) {
            Log.e("updatePoiMarker", "mMapPoiEntry?.timeStamp == mCustomPoi?.timeStamp    in")
            // Old POI markers are removed from the map before new ones are added, so each redraw
            // replaces the set.
            if (poiMarkList.size > 0) {
                for (marker in poiMarkList) {
                    marker.remove()
                }
                poiMarkList.clear()
            }
            //添加marker
            // 筛选过了
            val filterPoiList: ArrayList<PoiItem> = ArrayList()
            //所有的Poi列表
            val poiList = mMapPoiEntry?.poiResult?.pois ?: listOf()
            //过滤后生成
            if (mCustomPoi?.estateId != null) {
                // Keeps only POIs whose poiId appears in estateId; with no estateId nothing is
                // kept and the map ends with no POI markers.
                for (item: PoiItem in poiList) {
                    if (mCustomPoi?.estateId?.contains(item.poiId) == true) {
                        filterPoiList.add(item)
                    }
                }
            }

            if (filterPoiList.size > 0) {
                for (poi: PoiItem in filterPoiList) {
                    // Each POI marker gets a freshly inflated icon view, anchored bottom-centre
                    // like the centre pin.
                    val poiMarkLayout = LayoutInflater.from(context).inflate(R.layout.view_poi_marker, null) //Marker图标自定义View
                    Log.d(
                        "updatePoiMarker",
                        "name:${poi}   distance:${poi.distance}  address:${poi.snippet}  poiId:${poi.poiId}  respType:${poi.typeCode}  ${poi.typeDes}"
                    )
                    val markerIcon = BitmapDescriptorFactory.fromView(poiMarkLayout)
                    val markerOptions = MarkerOptions()
                    markerOptions.icon(markerIcon)
                    markerOptions.anchor(0.5F, 1F)
                    markerOptions.position(LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude))
                    val poiMarker = amap.addMarker(markerOptions)
                    // Title and snippet are stored on the marker, but onMarkerClick hides its info
                    // window.
                    poiMarker.title = poi.toString()
                    poiMarker.snippet = poi.snippet
                    poiMarkList.add(poiMarker)
                }
            }
        }

    }

    /**
     * 显示或隐藏停车订单入口
     * @param isShow Boolean
     */
    override fun showParkingOrderLayout(isShow: Boolean) {
        // This flag is what scanOrder and the park-saving button check before acting.
        isHaveParkingOrder = isShow
        if (isShow) {
            parkingOrderTv.visibility = View.VISIBLE
            parkingOrderTv.setOnClickListener {
                homeFragmentPresent?.jumpToOrderDetail()
            }
        } else {
            // INVISIBLE keeps the entry's layout space, so the surrounding views do not shift.
            parkingOrderTv.visibility = View.INVISIBLE
        }
    }

    override fun showCouponsDialog(data: ArrayList<TakeCouponsInfo>) {
        // The dialog receives a copy of the list, so later changes to the caller's list do not
        // reach it.
        val mData: ArrayList<TakeCouponsInfo> = arrayListOf()
        couponsDialog?.let {
            mData.clear()
            mData.addAll(data)
            it.setData(mData)
            // Avoids calling show again when a dialog from an earlier query is still open.
            if (!it.isShowing)
                it.show()
        }
    }


    override fun onMarkerClick(marker: Marker?): Boolean {
        // Only POI markers recentre the map; the location and centre markers ignore the click.
        if (poiMarkList.contains(marker)) {
            marker?.hideInfoWindow()
            moveMapCamera(LatLng(marker?.position!!.latitude, marker.position.longitude))
        }
        // Returning true for every marker reports the click as handled.
        return true
    }

    private fun startFlash(mView: View, resId: Int) {
        val anim = AnimationUtils.loadAnimation(context, resId)
        mView.startAnimation(anim)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the scanner request that returns RESULT_OK with data.
        if (requestCode == 49374 && resultCode == Activity.RESULT_OK && data != null) {
            val scanStr = data.getStringExtra("scan_result")
            Log.e("scanStr", scanStr.toString())
            if (!scanStr.isNullOrEmpty()) {
                // Splits the text on "?" and takes the first part containing "lockId="; for
                // example, "scan?lockId=A1" gives ["scan", "lockId=A1"] and lockId "A1".
                val strList = scanStr.split("?")
                for (str: String in strList) {
                    if (str.contains("lockId=")) {
                        val lockId = str.replace("lockId=", "")
                        Log.e("lockId", lockId)
                        if (lockId.isNotEmpty()) {
                            homeFragmentPresent?.searchLockData(lockId)
                            // Returning here skips the error toast below, which shows only when no
                            // non-empty lockId was found.
                            return
                        }
                    }
                }
                showToast(requireContext(), "二维码信息异常")
            }
        }
    }
}
