/*
 * Collects a refund request for one order: it reads the order id and amount from the launching
 * intent, takes a typed reason that a toggle can prefill with a preset text, and gathers images
 * from the camera or a content picker into a horizontal list. The list starts with one placeholder
 * item of type 1, and picked images are handed to the adapter as type 0 items. On submit, only
 * type 0 entries are read from picList, and their uris go to the presenter together with the
 * reason. The camera's output uri lives in a property and in the saved state, because the camera
 * result carries no data. The presenter is created after the views are set up and is handed to the
 * base class, which releases it on destroy.
 */
package com.jallaro.community.view.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallaro.community.R
import com.jallaro.community.adapter.RefundInfoAdapter
import com.jallaro.community.entity.RefundImageData
import com.jallaro.community.interfaces.present.ApplyRefundActivityPresent
import com.jallaro.community.interfaces.view.activity.ApplyRefundActivityView
import com.jallaro.community.present.activity.ApplyRefundActivityPresentImpl
import com.jallaro.community.widget.OnIntervalClickListener
import com.jallaro.community.widget.RefundPicTypeDialog

import java.io.File

import net.arvin.permissionhelper.PermissionUtil

/**
 * @Description :    申请退款
 */
class ApplyRefundActivity : BasicActivity(), RefundInfoAdapter.OnActionListener, ApplyRefundActivityView {

    /**
     * Shared with refundAdapter. Submit sends only entries of type 0 that have a non-null uri, so
     * the type 1 placeholder is never uploaded.
     */
    private val picList = ArrayList<RefundImageData>()
    // 列表末尾的"添加图片"占位项
    private val addPic = RefundImageData().apply { type = 1 }
    private var orderId: String? = null
    /**
     * Falls back to 0.0 when the extra is missing, which shows as "0.00".
     */
    private var cost = 0.0f
    private lateinit var refundErrorEt: EditText
    private lateinit var refundErrorPayRl: RelativeLayout
    private lateinit var refundErrorPayTb: ToggleButton
    private lateinit var refundErrorPayTv: TextView
    private lateinit var refundAdapter: RefundInfoAdapter
    private lateinit var refundApplyTv: TextView
    private lateinit var imageTypeDialog: RefundPicTypeDialog
    /**
     * Set by takePhoto or restored in onCreate. The camera result handler reads it, so reading it
     * before either has happened throws UninitializedPropertyAccessException.
     */
    private lateinit var photoUri: Uri
    private var applyRefundActivityPresent: ApplyRefundActivityPresent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_refund_layout)
        orderId = intent.getStringExtra(APPLY_REFUND_ORDER_ID_KEY)
        cost = intent.getFloatExtra(APPLY_REFUND_ORDER_COST_KEY,0.0f)
        // init runs before the presenter exists. The submit listener calls the presenter through
        // ?., so this order cannot crash.
        init()
        // The camera may outlive this instance; the uri it writes to comes back in the saved state.
        savedInstanceState?.getParcelable<Uri>(PHOTO_URI_KEY)?.let { photoUri = it }
        // The activity is passed both as context and as view. Assigning basePresent lets
        // BasicActivity.onDestroy release this presenter.
        applyRefundActivityPresent = ApplyRefundActivityPresentImpl(this,this)
        basePresent = applyRefundActivityPresent
    }

    private fun init(){
        findViewById<ImageView>(R.id.iv_apply_refund_back).setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                onBackPressed()
            }

        })
        // Two decimals in the default locale, e.g. 12.5f shows as "12.50".
        findViewById<TextView>(R.id.tv_cost).text = String.format("%.2f",cost)
        refundErrorPayTv = findViewById(R.id.tv_refund_reason_error_pay)
        refundErrorEt = findViewById<EditText>(R.id.et_apply_refund_reason)
        refundErrorEt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Recounts on every edit, e.g. typing "broken" formats the counter with 6.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_apply_refund_text_num).text = String.format(
                    getString(R.string.apply_refund_reason_text_num_format),s?.length)
            }

        })
        findViewById<RecyclerView>(R.id.tv_apply_refund_photo).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        // The placeholder is added before the adapter is built, so the list starts with exactly
        // one item.
        picList.add(addPic)
        refundAdapter = RefundInfoAdapter(picList,this)
        refundAdapter.setActionListener(this)
        findViewById<RecyclerView>(R.id.tv_apply_refund_photo).adapter = refundAdapter;
        refundApplyTv = findViewById(R.id.tv_refund_apply)
        refundApplyTv.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                // For example, [image(0, uriA), placeholder(1)] yields [uriA].
                val imageUris = ArrayList<Uri>()
                picList.filter {
                    it.type == 0
                }.forEach {
                    it.uri?.apply {
                        imageUris.add(this)
                    }
                }
                // orderId is passed as is and may be null when the launching intent lacked it.
                applyRefundActivityPresent?.applyRefund(orderId, refundErrorEt.text.toString(), imageUris)
            }

        })
        refundErrorPayTb = findViewById(R.id.tb_refund_error_pay)
        // Fills in the preset only when the toggle turns on and the reason is empty. Turning it
        // off leaves the text untouched.
        refundErrorPayTb.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked && refundErrorEt.text.toString().isEmpty()){
                refundErrorEt.setText(refundErrorPayTv.text.toString())
            }
        }
        // The listener is registered first, so when this call changes the state the empty reason
        // is filled with the preset text.
        refundErrorPayTb.isChecked = true
        refundErrorPayRl = findViewById(R.id.rl_refund_reason_error_pay)
        refundErrorPayRl.setOnClickListener(object : OnIntervalClickListener(){
            override fun intervalClick(view: View?) {
                // Tapping the row flips the toggle. Switching it back on refills the reason only
                // if the user has cleared it.
                refundErrorPayTb.isChecked = !refundErrorPayTb.isChecked
            }

        })

    }

    /**
     * The position is not used. Every add request opens the same source dialog.
     */
    override fun add(position: Int) {
        addPicCheck(position)
    }

    override fun delete(position: Int) {

    }

    override fun click(position: Int) {

    }

    private fun addPicCheck(position: Int) {
        // A new dialog is built on each call, replacing the previous reference.
        imageTypeDialog = RefundPicTypeDialog(this)
        imageTypeDialog.setActionClick(object : RefundPicTypeDialog.RefundCameraTypeClick{
            override fun clickType(type: Int) {
                // 0 opens the camera and 1 opens the content picker. Any other value does nothing.
                when(type){
                    0 -> {
                        addCameraPic()
                    }

                    1 -> {
                        addPic()
                    }
                }
            }

        })
        imageTypeDialog.show()
    }


    private fun addCameraPic() {
        // Configured to skip the permission rationale and settings prompts. Only a granted
        // permission leads to takePhoto, and a denial simply returns.
        val permissionUtil = PermissionUtil.Builder()
            .with(this)
            .setShowRequest(false)
            .setShowSetting(false)
            .setRequestCancelable(false)
            .build()
        permissionUtil.request("", Manifest.permission.CAMERA, object : PermissionUtil.RequestPermissionListener{
            override fun callback(hasPermission: Boolean, cancelable: Boolean) {
                if(hasPermission){
                    takePhoto()
                }
            }

        })
    }


    private fun takePhoto() {
        // The millisecond timestamp names the file, so each capture writes a new jpg.
        val currentTimeMillis = System.currentTimeMillis()
        var filePath =
            filesDir.toString() + File.separator + "images" + File.separator
        val file = File(filePath, "$currentTimeMillis.jpg")
        // Creates the images folder under the app's private files directory on first use.
        if (null != file.parentFile && !file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }

        // On API 24 and above, a content uri is built from the FileProvider with authority
        // "com.jallaro.community", which must match a provider declared for the app. Older
        // versions use a plain file uri.
        photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                this,
                "com.jallaro.community",
                file
            )
        } else {
            Uri.fromFile(file)
        }
        val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //将拍照结果保存至photo_file的Uri中，不保留在相册中
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        // photoUri is a property because the camera returns no data when EXTRA_OUTPUT is set, so
        // the result handler reads it from here (or from the saved state after a recreate).
        startActivityForResult(intentFromCapture, REQUEST_CAMERA_IMAGE_CODE)
    }

    private fun addPic(){
        // ACTION_GET_CONTENT returns the chosen image's uri in the result intent's data.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_SYSTEM_IMAGE_CODE)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because photoUri stays unset until a photo has been started.
        if (::photoUri.isInitialized) outState.putParcelable(PHOTO_URI_KEY, photoUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so no item is added.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA_IMAGE_CODE -> {
                    //相机拍照返回结果
                    refundAdapter.addItem(RefundImageData(0,photoUri))
                }

                REQUEST_SYSTEM_IMAGE_CODE -> {
                    //相册选择图片返回结果
                    data?.let {
                        // Type 0 marks a real image, the same value that submit filters on.
                        refundAdapter.addItem(RefundImageData(0,it.data))
                    }
                }

            }
        }
    }

    companion object{
        /**
         * These two codes tell the camera result apart from the picker result in onActivityResult.
         */
        private const val REQUEST_CAMERA_IMAGE_CODE = 0xfe
        private const val REQUEST_SYSTEM_IMAGE_CODE = 0xff
        private const val PHOTO_URI_KEY = "apply_refund_photo_uri"
        const val APPLY_REFUND_ORDER_ID_KEY = "apply_refund_order_id"
        const val APPLY_REFUND_ORDER_COST_KEY = "apply_refund_order_cost"
        /**
         * Callers must use these extra keys, because onCreate reads the order id and cost back
         * with them.
         */
        fun startAction(context:Context,orderId:String,cost:Float){
            val intent = Intent(context,ApplyRefundActivity::class.java)
            intent.putExtra(APPLY_REFUND_ORDER_ID_KEY,orderId)
            intent.putExtra(APPLY_REFUND_ORDER_COST_KEY,cost)
            context.startActivity(intent)
        }
    }

}
