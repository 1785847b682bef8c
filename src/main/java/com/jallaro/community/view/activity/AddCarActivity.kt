/*
 * Hosts a licence-plate entry screen in which a popup keyboard attached to an input view fills in
 * the plate, while a new-energy check image and a default toggle set two flags. All three values
 * live in one AddVehiclePlateReq, and each change is pushed through the presenter's setPlate. The
 * save button starts disabled, is handed to the presenter's addPlate, and is enabled only while
 * the keyboard reports a complete number. onCreate must run initView before updateNewEnergyCheck,
 * because that method uses the check image and the keyboard controller that initView creates.
 */
package com.jallaro.community.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import com.jallaro.community.R
import com.jallaro.community.entity.requestentity.AddVehiclePlateReq
import com.jallaro.community.interfaces.present.AddCarActivityPresent
import com.jallaro.community.interfaces.view.activity.AddCarActivityView
import com.jallaro.community.present.activity.AddCarActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener
import com.parkingwang.keyboard.OnInputChangedListener
import com.parkingwang.keyboard.PopupKeyboard
import com.parkingwang.keyboard.view.InputView

class AddCarActivity : BasicActivity(),AddCarActivityView{

    private lateinit var mInputView: InputView
    private lateinit var mPopupKeyboard: PopupKeyboard
    /**
     * Holds the latest keyboard text. It is seeded from a string resource in onCreate and must be
     * non-null when updateNewEnergyCheck runs.
     */
    private var nowCarNumber: String? = ""
    private lateinit var saveCarNumTv: TextView
    private lateinit var newEnergyCheck: ImageView
    private lateinit var addCarBack: ImageView
    private lateinit var defaultTb : ToggleButton

    /**
     * A single request object that is mutated in place and re-sent to the presenter after every
     * field change.
     */
    private var addVehiclePlateReq = AddVehiclePlateReq()
    private var addCarActivityPresent : AddCarActivityPresent? = null

    private var isNewEnergy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_car_num_layout)
        addCarActivityPresent = AddCarActivityPresentImpl(this,this)
        setBasePresent(addCarActivityPresent)

        initView()

        nowCarNumber = resources.getString(R.string.app_default_car_num)
        // Applies the initial unchecked image and the non-new-energy lock type, using the
        // resource-seeded number.
        updateNewEnergyCheck(isNewEnergy)
    }

    private fun initView(){
        saveCarNumTv = findViewById(R.id.tv_add_car_num_save)
        saveCarNumTv.isEnabled = false
        addCarActivityPresent?.addPlate(saveCarNumTv)

        newEnergyCheck = findViewById(R.id.iv_enter_car_num_new_energy_check)
        newEnergyCheck.setOnClickListener(object : OnIntervalClickListener(1000) {
            override fun intervalClick(v: View?) {
                isNewEnergy = !isNewEnergy
                updateNewEnergyCheck(isNewEnergy)
                // Maps the flag to 1 for new energy and 0 otherwise, leaving plate and status
                // unchanged.
                setRequestData(newEnergy = if (isNewEnergy) 1 else 0)
            }
        })

        addCarBack = findViewById(R.id.iv_add_car_num_back)
        addCarBack.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                finish()
            }
        })

        mInputView = findViewById(R.id.inv_enter_car_num)
        mPopupKeyboard = PopupKeyboard(this)
        mPopupKeyboard.attach(mInputView, this)
        mPopupKeyboard.controller
            .addOnInputChangedListener(object : OnInputChangedListener {
                override fun onCompleted(number: String?, isAutoCompleted: Boolean) {
                    setRequestData(plate = number)
                    mPopupKeyboard.dismiss(this@AddCarActivity)
                }

                override fun onChanged(number: String?, isCompleted: Boolean) {
                    nowCarNumber = number
                    // Enabling the save button follows the completion state, so editing a complete
                    // number back to incomplete disables it again.
                    saveCarNumTv.isEnabled = isCompleted
                }
            })

        defaultTb = findViewById(R.id.tb_enter_car_num_default)
        defaultTb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setRequestData( status = if(isChecked) 1 else 0)
            }
        })

        var addCarBack = findViewById<ImageView>(R.id.iv_add_car_num_back)
        // setOnClickListener replaces the finish listener set earlier on the same view. Back
        // clicks therefore go through onBackPressed, which first closes an open keyboard.
        addCarBack.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * The defaults read the current request fields, so each caller overwrites only the argument it
     * names. For example, setRequestData(status = 1) keeps the stored plate and newEnergy and
     * changes only status before resending.
     */
    private fun setRequestData(plate : String? = addVehiclePlateReq.plate,
                               status : Int = addVehiclePlateReq.status,
                               newEnergy : Int = addVehiclePlateReq.newEnergy){
        addVehiclePlateReq.plate = plate
        addVehiclePlateReq.status = status
        addVehiclePlateReq.newEnergy = newEnergy
        addCarActivityPresent?.setPlate(addVehiclePlateReq)
    }

    /**
     * 更新新能源勾选状态 和 键盘 车牌长度
     */
    private fun updateNewEnergyCheck(_isNewEnergy: Boolean) {
        if (_isNewEnergy) {
            newEnergyCheck.setImageResource(R.drawable.image_new_energy_checked)
        } else {
            newEnergyCheck.setImageResource(R.drawable.image_new_energy_un_checked)
        }
        // A number longer than 7 characters, for example 8, is cut to its first 7 before the lock
        // type is updated.
        if (nowCarNumber!!.length > 7) {
            nowCarNumber = nowCarNumber!!.substring(0, 7)
        }
        mPopupKeyboard.controller.updateNumberLockType(nowCarNumber, _isNewEnergy)
    }

    override fun onResume() {
        super.onResume()
        // The last pending field is triggered only when no number is held.
        if (nowCarNumber.isNullOrEmpty()) {
            mInputView.performLastPendingFieldView()
        }
    }

    override fun onBackPressed() {
        if (mPopupKeyboard.isShown) {
            mPopupKeyboard.dismiss(this@AddCarActivity)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Launching with a plain Intent passes no extras, so every screen opens empty.
         */
        fun startAction(context: Context) {
            context.startActivity(Intent(context, AddCarActivity::class.java))
        }

    }
}
