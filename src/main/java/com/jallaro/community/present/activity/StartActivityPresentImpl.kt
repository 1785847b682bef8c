/*
 * Decides at start-up whether a user is logged in by asking LoginValidationModelImpl and reporting
 * true or false to the view. The model is built in the constructor with the same context and is
 * released along with the presenter.
 */
package com.jallaro.community.present.activity

import android.content.Context

import com.jallaro.community.interfaces.model.LoginValidationModel
import com.jallaro.community.interfaces.present.StartActivityPresent
import com.jallaro.community.interfaces.view.activity.StartActivityView
import com.jallaro.community.model.LoginValidationModelImpl

/**
 * 启动页面板接口实现
 */
class StartActivityPresentImpl : StartActivityPresent
{
    private var context : Context? = null
    private var startActivityView : StartActivityView? = null
    private var loginValidationModel : LoginValidationModel? = null

    constructor(context : Context, startActivityView : StartActivityView)
    {
        this.context = context
        this.startActivityView = startActivityView
        // The model keeps its own context; release clears it too.
        loginValidationModel = LoginValidationModelImpl(context)
    }

    /**
     * 登录检测
     */
    override fun isLogin() {
        // 0 表示已登录
        when(loginValidationModel?.validationLogin(false)) {
            // A null result, which occurs when the model reference is null, falls to else, so the
            // view is told false.
            0 ->
            {
                startActivityView?.loginCheck(true)
            }
            else -> {
                startActivityView?.loginCheck(false)
            }
        }
    }

    override fun release()
    {
        context = null
        startActivityView = null
        // Only the model's own release is called; the field keeps pointing at the model.
        loginValidationModel?.release()
    }
}
