/*
 * Presenter for the home map screen. It hands geocode, reverse-geocode and POI searches to the two
 * search models, and gets their results back on the main thread through EventBus in getMapInfo.
 * getMapInfo turns each result into a camera move, a city update or a marker update on the view.
 * The other methods send Retrofit requests (active order, lock data, shop coupons, nearby custom
 * POI) through the ioMain and handleResult transformers and report the outcome to the view. The
 * orderId stored by queryActiveOrder is what jumpToOrderDetail opens, and release unregisters from
 * EventBus and drops the context.
 */
package com.jallaro.community.present.fragment

import android.content.Context
import android.util.Log

import com.amap.api.maps2d.model.LatLng
import com.jallaro.community.entity.EventBusMapInfo
import com.jallaro.community.entity.MapPoiEntry
import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.entity.requestentity.QueryNearPoiIdReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.CustomPoi
import com.jallaro.community.entity.responseentity.LockData
import com.jallaro.community.enums.MapInfoType
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.model.GeocodeSearchModel
import com.jallaro.community.interfaces.model.PoiSearchModel
import com.jallaro.community.interfaces.present.HomeFragmentPresent
import com.jallaro.community.interfaces.view.fragment.HomeFragmentView
import com.jallaro.community.model.GeocodeSearchModelImpl
import com.jallaro.community.model.PoiSearchModelImpl
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.InfoUtils
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.OrderDetailActivity
import com.jallaro.community.view.activity.SaveParkOrderActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragmentPresentImpl(
    mHomeFragmentView: HomeFragmentView,
    mContext: Context
) : HomeFragmentPresent {

    private var homeFragmentView: HomeFragmentView? = mHomeFragmentView
    private var geocodeSearchModel: GeocodeSearchModel? = GeocodeSearchModelImpl(mContext)
    private var poiSearchModel: PoiSearchModel? = PoiSearchModelImpl(mContext)
    private var context: Context? = mContext
    /**
     * Stays empty until queryActiveOrder receives data, and jumpToOrderDetail passes whatever
     * value is stored here, an empty one included.
     */
    private var orderId: String = ""

    init {
        // The instance subscribes as soon as it is built and gets every EventBusMapInfo event
        // until release unregisters it; if release is never called, the bus keeps a reference to
        // this presenter.
        EventBus.getDefault().register(this)
    }

    /**
     * MAIN thread mode runs this method on the UI thread, so its view calls need no thread switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMapInfo(mapInfo: EventBusMapInfo) {
        when (mapInfo.type) {
            MapInfoType.GEOCODE_RESULT -> {
                //弹出地址选择列表结果
                val result = mapInfo.geocodeResult
                // A position of -1 means the first address: -1 reads geocodeAddressList[0], and 2
                // reads index 2. The result is dereferenced with !!, so a null geocodeResult
                // throws.
                val position = if (mapInfo.position != -1) mapInfo.position else 0
                val latLonPoint = result!!.geocodeAddressList[position].latLonPoint
                //移动地图
                val latLng =
                    LatLng(latLonPoint.latitude, latLonPoint.longitude)
                homeFragmentView?.moveMapCamera(latLng)
            }
            MapInfoType.RE_GEOCODE_RESULT -> {
                //完成逆地理编码结果回调
                val address = mapInfo.reGeocodeResult?.regeocodeAddress
                // isNeedToSet is nullable, and only an explicit true writes the shared
                // InfoUtils.city, which searchGeocodeResult later uses as its search city.
                if (mapInfo.isNeedToSet == true) {
                    InfoUtils.city = address!!.city
                }
                Log.d("RE_GEOCODE_RESULT", "address:" + address!!.adCode)

            }
            MapInfoType.TIP_DATA -> {
                //输入tip类地址数据
                val tip = mapInfo.tipData
                //移动地图
                val latLng = LatLng(tip!!.point.latitude, tip.point.longitude)
                homeFragmentView?.moveMapCamera(latLng)

            }
            MapInfoType.POI_SEARCH_DATA -> {
                val data = mapInfo.poiResult
                val stamp = mapInfo.timeStamp
                // The event's timeStamp goes to the view unchanged, together with the POI result.
                val result = MapPoiEntry(data!!, stamp)
                homeFragmentView?.updatePoiMarker(result)

            }
            else -> {}
        }
    }

    override fun searchGeocodeResult(geoStr: String) {
        // The search is limited to InfoUtils.city, which the RE_GEOCODE_RESULT branch sets when
        // isNeedToSet is true.
        geocodeSearchModel?.searchGeocodeResult(geoStr, InfoUtils.city)
    }

    override fun searchReGeocodeResult(latLng: LatLng, _isNeedToSet: Boolean) {
        geocodeSearchModel?.searchReGeocodeResult(latLng, _isNeedToSet)
    }

    override fun searchPoi(latLng: LatLng, stamp: Long) {
        poiSearchModel?.poiSearch(latLng, stamp = stamp)
    }

    override fun queryActiveOrder() {
        // After release sets context to null, this block is skipped and no request is sent.
        context?.let {
            HttpUtils.getRetrofit()
                .queryActiveOrder().compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(it))
                .subscribe(object : UserObServer<OrderEntity>(it) {
                    override fun onNext(t: BaseResponse<OrderEntity>) {
                        super.onNext(t)
                        Log.d("queryActiveOrder", t.data.toString())
                        // A null data leaves both the layout and orderId unchanged.
                        t.data?.let { entity ->
                            if (entity.orderId.isEmpty()) {
                                // An empty orderId is no active order: the layout is hidden.
                                homeFragmentView?.showParkingOrderLayout(false)
                            } else {
                                homeFragmentView?.showParkingOrderLayout(true)
                            }
                            // Stored even when it is empty, so a later jumpToOrderDetail gets an
                            // empty id.
                            orderId = entity.orderId
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On failure the layout is hidden, but orderId keeps its value from the
                        // last successful query.
                        homeFragmentView?.showParkingOrderLayout(false)
                    }
                })
        }
    }

    override fun jumpToOrderDetail() {
        // The !! throws if this runs after release, because context is null by then.
        OrderDetailActivity.startAction(context!!, orderId)
    }

    override fun searchLockData(lockId: String) {
        context?.let {
            HttpUtils.getRetrofit()
                .queryLockData(lockId).compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(it))
                .subscribe(object : UserObServer<LockData?>(it) {
                    override fun onNext(t: BaseResponse<LockData?>) {
                        super.onNext(t)
                        t.data?.let { data ->
                            val startDate = data.beginDate
                            val endDate = data.endDate
                            // Open-hours check: beginDate and endDate are milliseconds converted
                            // to hour-minute form. Outside that window a toast is shown and the
                            // order screen is not opened.
                            if (!Utils.isInOpenTime(
                                    startTime = Utils.millisecondToHourMin(startDate),
                                    endTime = Utils.millisecondToHourMin(endDate)
                                )
                            ) {
                                homeFragmentView?.showToast(
                                    it,
                                    "不在开放时间内"
                                )
                                // This returns from onNext only, so SaveParkOrderActivity is not
                                // started.
                                return
                            }
                            SaveParkOrderActivity.startAction(
                                it,
                                data.beginDate,
                                data.endDate,
                                data.billingRules,
                                lockId,
                                expenseType = data.expenseType
                            )
                        }

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        homeFragmentView?.showToast(it, e.message)
                    }
                })
        }
    }

    override fun queryCoupons() {
        context?.let {
            HttpUtils.getRetrofit()
                .queryShopCoupons()
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(it))
                .subscribe(object : UserObServer<ArrayList<TakeCouponsInfo>>(it) {
                    override fun onNext(t: BaseResponse<ArrayList<TakeCouponsInfo>>) {
                        super.onNext(t)
                        t.data?.let { list ->
                            Utils.defaultMMKV?.encode("query_coupons_time", System.currentTimeMillis())
                            if (list.isNotEmpty()) {
                                homeFragmentView?.showCouponsDialog(list)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        homeFragmentView?.showToast(it, e.message.toString())
                    }
                })
        }
    }

    override fun queryCustomPoiList(latitude: Double, longitude: Double, stamp: Long) {
        context?.let {
            // The third constructor argument is a fixed 1 on every request, and only the
            // coordinates change.
            val createReq = QueryNearPoiIdReq(latitude, longitude, 1)
            HttpUtils.getRetrofit()
                .queryNearPoiId(createReq)
                .compose(HttpUtils.ioMain())
                .compose(ResponseTransformer.handleResult(it))
                .subscribe(object : UserObServer<CustomPoi?>(it) {
                    override fun onNext(t: BaseResponse<CustomPoi?>) {
                        super.onNext(t)
                        t.data?.let { result ->
                            if (result.estateId.isEmpty()){
                                return
                            }else{
                                // The caller's stamp is written onto the result before it reaches
                                // the view. The first argument is null here, whereas the
                                // POI_SEARCH_DATA branch passes a MapPoiEntry.
                                result.timeStamp = stamp
                                homeFragmentView?.updatePoiMarker(null, result)
                            }
                        }

                    }

                    // Errors go only to UserObServer's own handling, and the view does not change.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
        }
    }


    /**
     * Releases both search models, clears context and unregisters from EventBus. After this, the
     * network methods do nothing and jumpToOrderDetail throws.
     */
    override fun release() {
        geocodeSearchModel?.release()
        poiSearchModel?.release()
        context = null
        EventBus.getDefault().unregister(this)
    }
}
