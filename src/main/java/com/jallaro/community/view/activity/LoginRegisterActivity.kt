/*
 * Hosts the login and registration screen and runs countdown timers for it. startCount sends a
 * message through the base class handler, and callBack re-posts it each second with one less
 * remaining. Every tick of the listed message types is forwarded on EventBus as a BusTimerEntity
 * carrying the type and the remaining count.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message

import com.jallaro.community.R
import com.jallaro.community.entity.busentity.BusTimerEntity
import com.jallaro.community.interfaces.present.LoginRegisterActivityPresent
import com.jallaro.community.present.activity.LoginRegisterActivityPresentImpl

import org.greenrobot.eventbus.EventBus

class LoginRegisterActivity : BasicActivity() {
    companion object{
        fun startAction(context: Context){
            context.startActivity(Intent(context, LoginRegisterActivity::class.java))
        }
    }
    private var loginRegisterActivityPresent: LoginRegisterActivityPresent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_register_layout)
        initFragment()
        loginRegisterActivityPresent= LoginRegisterActivityPresentImpl(this)
        setBasePresent(loginRegisterActivityPresent)
    }

    private fun initFragment(){
        val fragmentManager=supportFragmentManager

      fragmentManager.findFragmentById(R.id.fr_login_register_content)

    }

    override fun callBack(msg: Message) {
        super.callBack(msg)
        val count=msg.arg1
        if (count>0){
            // Re-post the countdown one second later with one less remaining
            val message=mHandler.obtainMessage(msg.what).apply { arg1=count-1 }
            mHandler.sendMessageDelayed(message,1000)
        }
        // For example, startCount(3, 240) yields events with counts 3, 2, 1 and 0, one second
        // apart; at 0 no further message is posted. Other what values still count down but post
        // nothing.
        when(msg.what){
            240,241,242->{
                EventBus.getDefault().post(BusTimerEntity(msg.what,count))
            }
        }
    }

    /**
     * time is the starting count in seconds. type becomes msg.what, which decides whether the
     * ticks reach EventBus.
     */
    fun startCount(time:Int,type:Int){
        val msg=Message().apply {
            what=type
            arg1=time
        }
        mHandler.sendMessage(msg)
    }

    fun loginSuccess(){

    }

    fun loginByWeiXin(){

    }

    fun loginByZhiFuBao(){

    }
}
