/*
 * Receives WeChat SDK callbacks for the app: the activity passes each launching or new intent to
 * an IWXAPI instance, which calls back onResp with the result. For pay responses with a cancel or
 * OK code, it reads a stored freeze-pay flag to choose which order screen to open with the shared
 * order id, then clears that id and closes. The flag is read from MMKV and reset here after the
 * park order path.
 */
package com.jallaro.community.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.jallaro.community.R
import com.jallaro.community.utils.Utils
import com.jallaro.community.view.activity.BasicActivity
import com.jallaro.community.view.activity.ConfirmOrderActivity
import com.jallaro.community.view.activity.SaveParkOrderActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV

class WXPayEntryActivity : BasicActivity(), IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on that having run first, since reading a lateinit
     * property before assignment throws.
     */
    private lateinit var api: IWXAPI

    private val mmkv: MMKV? = MMKV.defaultMMKV()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_layout)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        // Dispatches the launching intent, so the SDK calls onResp or onReq on this activity.
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The activity may be reused for a later callback, so its new intent is dispatched too.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        Log.e("WXPayEntryActivity", "errCode:" + resp?.errCode + "    errStr:" + resp?.errStr + "    transaction:" + resp?.transaction)
        // Read once per response; a missing key gives false, which selects the confirm order path.
        val isFreezePay = mmkv?.getBoolean("park_order_freeze_pay", false)
        resp?.let {
            when (it.type) {
                //-1 错误  -2 取消  0成功
                ConstantsAPI.COMMAND_PAY_BY_WX -> {
                    when (it.errCode) {
                        BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK -> {
                            // Example: a flag of true opens SaveParkOrderActivity and resets the
                            // flag to false, so the next payment defaults to ConfirmOrderActivity.
                            if (!isFreezePay!!) {
                                ConfirmOrderActivity.startAction(this, Utils.payOrderId)
                                // Cleared after being passed on, so a later callback does not
                                // reuse the same id.
                                Utils.payOrderId = ""
                                finish()
                            } else {
                                SaveParkOrderActivity.startAction(this, Utils.payOrderId)
                                Utils.payOrderId = ""
                                mmkv?.putBoolean("park_order_freeze_pay", false)
                                finish()
                            }
                        }
                    }
                }
                ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW -> {
                    val businessViewResp = it as WXOpenBusinessView.Resp
                }
            }
        }
    }
}
