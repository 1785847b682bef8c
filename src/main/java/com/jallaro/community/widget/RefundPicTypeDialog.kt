/*
 * A dialog that lets the user choose between two image sources and reports the choice as an
 * integer code. The code is 0 for the camera row and 1 for the system-image row, delivered through
 * RefundCameraTypeClick. It dismisses itself after reporting, and it uses the default dialog theme
 * rather than the custom style the sibling dialogs use.
 */
package com.jallaro.community.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.jallaro.community.R

class RefundPicTypeDialog(context: Context) : Dialog(context) {

    private lateinit var cameraTypeLl: LinearLayout
    private lateinit var systemImageTypeLl: LinearLayout
    private var actionClick: RefundCameraTypeClick? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_refund_pic_type_layout)

        cameraTypeLl = findViewById(R.id.ll_refund_pic_type_camera)
        cameraTypeLl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                // The dialog is dismissed only when a listener is present. Without one, taps leave
                // it open and report nothing.
                actionClick?.let {
                    it.clickType(0)
                    dismiss()
                }
            }
        })
        systemImageTypeLl = findViewById(R.id.ll_refund_pic_type_system_image)
        systemImageTypeLl.setOnClickListener(object : OnIntervalClickListener() {
            override fun intervalClick(view: View?) {
                actionClick?.let {
                    it.clickType(1)
                    dismiss()
                }
            }
        })
    }

    /**
     * Call this before a tap arrives. The listener is read at click time, so it may also be set
     * after show.
     */
    fun setActionClick(refundCameraTypeClick: RefundCameraTypeClick) {
        actionClick = refundCameraTypeClick
    }

    interface RefundCameraTypeClick {
        fun clickType(type: Int)
    }
}
