/*
 * Lists the coupons a shop offers, claims one by id, and keeps a local MMKV store that maps each
 * coupon id the user holds to 1. queryShopCoupons gives the shop list to the view and then calls
 * queryMyCoupons. That call rebuilds the store from the server and asks the view to redraw through
 * emptyRefresh. takeCoupons adds a single id to the store on success and sends no new query. Each
 * request is skipped once release has cleared the context.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.TakeCouponsActivityPresent
import com.jallaro.community.interfaces.view.activity.TakeCouponsActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer
import com.jallaro.community.utils.Utils

/**
 * 优惠券列表页面板接口实现
 * @property context Context?
 * @property takeCouponsActivityView TakeCouponsActivityView?
 * @constructor
 */
class TakeCouponsActivityPresentImpl : TakeCouponsActivityPresent
{
    private var context : Context? = null
    var takeCouponsActivityView : TakeCouponsActivityView? = null

    constructor(context : Context, takeCouponsActivityView : TakeCouponsActivityView)
    {
        this.context = context;
        this.takeCouponsActivityView = takeCouponsActivityView;
    }

    /**
     * 领取优惠券
     * @param id String
     */
    override fun takeCoupons(id: String)
    {
        // After release, no claim is sent and no toast is shown.
        context?.let{
            HttpUtils.getRetrofit().takeCoupons(id).compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(it)).subscribe(object : UserObServer<String>(it)
            {
                override fun onNext(t: BaseResponse<String>)
                {
                    super.onNext(t)
                    /**
                     * 领取优惠券成功
                     */
                    if(t.code == 0)
                    {
                        // The id is written locally at once, so the redraw that follows reflects
                        // the claim without a new queryMyCoupons.
                        Utils.getCouponsMMKV()?.encode(id, 1)
                        takeCouponsActivityView?.emptyRefresh()
                        // On success the response's data string is the toast text.
                        takeCouponsActivityView?.showToast(it, t.data)
                    }
                }

                override fun onError(e: Throwable)
                {
                    super.onError(e)
                    takeCouponsActivityView?.showToast(it, e.message)
                }
            })
        }
    }

    override fun queryMyCoupons()
    {
        context?.let{
            HttpUtils.getRetrofit().queryMyCoupons().compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(it)).subscribe(object : UserObServer<ArrayList<CouponsInfo>>(it)
            {
                override fun onNext(t: BaseResponse<ArrayList<CouponsInfo>>)
                {
                    super.onNext(t)
                    // Clearing first makes the store copy the server list. For example, if the
                    // store holds A and B and the response is [B, C], it ends with B and C.
                    Utils.getCouponsMMKV()?.clearAll()
                    if(t.data?.isNotEmpty() == true) {
                        for (coupon in t.data!!) {
                            Utils.getCouponsMMKV()?.encode(coupon.id, 1)
                        }
                    }
                    // Redrawn even for an empty list, so markers of coupons no longer owned go.
                    takeCouponsActivityView?.emptyRefresh()
                }

                override fun onError(e: Throwable)
                {
                    super.onError(e)
                    // A failed query also empties the store, so the redraw shows no coupon as held
                    // instead of the previous set.
                    Utils.getCouponsMMKV()?.clearAll()
                    takeCouponsActivityView?.emptyRefresh()
                }
            })
        }
    }

    override fun queryShopCoupons()
    {
        context?.let{
            HttpUtils.getRetrofit().queryShopCoupons().compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(it)).subscribe(object : UserObServer<ArrayList<TakeCouponsInfo>>(it)
            {
                override fun onNext(t: BaseResponse<ArrayList<TakeCouponsInfo>>)
                {
                    super.onNext(t)

                    // A null shop list leaves the view untouched and skips queryMyCoupons. An
                    // empty list is still passed on and still triggers that call.
                    t.data?.let { data ->
                        takeCouponsActivityView?.notifyAdapter(data)
                        // Owned ids are fetched only after the shop list has been handed over, so
                        // the redraw in queryMyCoupons works on the new list.
                        queryMyCoupons()
                    }
                }

                override fun onError(e: Throwable)
                {
                    super.onError(e)
                    takeCouponsActivityView?.showToast(it, e.message)
                }
            })
        }
    }

    // Callbacks that are still pending skip their view calls after this, because the view is null.
    override fun release()
    {
        this.context = null
        this.takeCouponsActivityView = null
    }
}
