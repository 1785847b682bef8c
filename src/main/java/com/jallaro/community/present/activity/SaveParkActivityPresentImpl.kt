/*
 * Fetches one parking space's detail by poi id and gives it to the view, or on failure shows the
 * message and closes the screen. The request goes through the shared Retrofit service and two
 * composed transformers, and the base UserObServer handlers run before the overrides. Context and
 * view are held from construction until release sets both to null.
 */
package com.jallaro.community.present.activity

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.ParkDetailInfo
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.SaveParkActivityPresent
import com.jallaro.community.interfaces.view.activity.SaveParkActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.UserObServer

/**
 * 车位信息页面板接口实现
 */
class SaveParkActivityPresentImpl : SaveParkActivityPresent
{
    private var context : Context? = null
    private var saveParkActivityView : SaveParkActivityView? = null

    constructor(_context: Context, _saveParkActivityView: SaveParkActivityView)
    {
        context = _context
        saveParkActivityView = _saveParkActivityView
    }

    /**
     * 根据停车位id查询
     * @param poiId String
     */
    override fun searchParkDetail(poiId: String) {
        // Must be called before release, because the context is dereferenced with !! both for the
        // transformer and for the observer.
        HttpUtils.getRetrofit().getParkDetail(poiId).compose(HttpUtils.ioMain()).compose(ResponseTransformer.handleResult(context!!)).subscribe(object : UserObServer<ParkDetailInfo>(context!!)
        {
            override fun onNext(t: BaseResponse<ParkDetailInfo>)
            {
                super.onNext(t)
                // With !!, a success response that carries no data throws here instead of reaching
                // the view.
                saveParkActivityView?.refreshUiView(t.data!!)
            }

            override fun onError(e: Throwable)
            {
                super.onError(e)
                // Failure shows the message, then closes the screen, so the context must be a
                // FragmentActivity or the cast throws; after release there is no screen to close.
                context?.let {
                    saveParkActivityView?.showToast(it, e.message)
                    (it as FragmentActivity).finish()
                }
            }
        })
    }

    // After this, onError neither shows a toast nor finishes, since both steps depend on the
    // context.
    override fun release()
    {
        context = null
        saveParkActivityView = null
    }
}
