/*
 * Submits a vehicle plate when a view is clicked. setPlate stores the request, and addPlate binds
 * the view's clicks to a throttled Rx chain that shows a progress dialog, posts the request on the
 * IO scheduler and handles the answer on the main thread. release drops the view and context.
 * setPlate must run before a click gets through, because the request is asserted non-null when it
 * is sent.
 */
package com.jallaro.community.present.activity

import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jallaro.community.R
import com.jallaro.community.entity.requestentity.AddVehiclePlateReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.httputils.HttpUtils
import com.jallaro.community.interfaces.present.AddCarActivityPresent
import com.jallaro.community.interfaces.view.activity.AddCarActivityView
import com.jallaro.community.network.ResponseTransformer
import com.jallaro.community.network.RetrofitUrl
import com.jallaro.community.network.UserObServer
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AddCarActivityPresentImpl(_addCarActivityView: AddCarActivityView,
                                _context: Context) : AddCarActivityPresent {

    private var addCarActivityView: AddCarActivityView? = _addCarActivityView
    private var context: Context? = _context
    private var addVehiclePlateReq: AddVehiclePlateReq ?= null
    private var api: RetrofitUrl?= HttpUtils.getRetrofit()

    override fun addPlate(view: View) {
        //两秒防抖
        RxView.clicks(view).throttleFirst(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .map { addCarActivityView?.showProgressDialog(context!!) }.observeOn(Schedulers.io())
            .flatMap { api?.addCarPlate(addVehiclePlateReq!!) }
            .observeOn(AndroidSchedulers.mainThread()).compose(ResponseTransformer.handleResult(context!!))
            .subscribe(object : UserObServer<String>(context) {
                override fun onNext(t: BaseResponse<String>) {
                    super.onNext(t)
                    addCarActivityView?.dismissDialog()
                    addCarActivityView?.showToast(context!!, context?.getString(R.string.network_set_success))
                    (context as FragmentActivity).finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    addCarActivityView?.dismissDialog()
                    // An error ends the click stream, so the view is bound again here; without
                    // this the view would stop reacting to clicks after one failed request.
                    addPlate(view)
                    addCarActivityView?.showToast(context!!, e.message)
                }
            })
    }

    override fun setPlate(addVehiclePlateReq: AddVehiclePlateReq?) {
        Log.d("setPlate", "plate:" + addVehiclePlateReq?.plate + "  status:" + addVehiclePlateReq?.status +
                "   newEnergy:" + addVehiclePlateReq?.newEnergy)
        this.addVehiclePlateReq = addVehiclePlateReq
    }

    override fun release() {
        this.context = null
        this.addCarActivityView = null
    }
}
