/*
 * Static helpers shared by the screens: MMKV stores and the login check, "HH:mm" strings counted
 * as minutes since midnight, a ten-minute time picker built on those strings, conversions between
 * repeat-day codes and day names, and small view and file helpers. The time helpers all parse
 * through hourMinToMinutes, so comparison, addition and the picker follow the same parsing rules.
 */
package com.jallaro.community.utils

import android.Manifest
import android.content.Context
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.jallaro.community.R
import com.jallaro.community.enums.Enums
import com.jallaro.community.view.activity.PrivacyActivity
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import java.io.File
import java.util.Calendar

/**
 * 工具类: 存储、时间、地图、布局等公共方法
 */
object Utils {

    /** 高德地图需要的运行时权限 */
    val aMapNeedPermissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    fun getDefaultMMKV(): MMKV? = MMKV.defaultMMKV()

    /**
     * The JVM getter is renamed so this property does not clash with getDefaultMMKV() on the JVM.
     */
    @get:JvmName("defaultMMKVProperty")
    val defaultMMKV: MMKV?
        get() = getDefaultMMKV()

    /** 已领取优惠券的id, 单独存储, 清空时不影响登录信息 */
    fun getCouponsMMKV(): MMKV? = MMKV.mmkvWithID("coupons")

    /** 微信支付返回时要查看的订单id */
    @set:JvmName("setPayOrderIdProperty")
    var payOrderId: String = ""

    /**
     * Both this function and the property can exist because the property setter is renamed on the
     * JVM.
     */
    fun setPayOrderId(orderId: String) {
        payOrderId = orderId
    }

    /** 同意隐私协议后完整初始化友盟 */
    fun initUMSdk(context: Context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "LiuCommunity", UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    /**
     * True only for a non-empty saved token; logout writes "", which makes it false.
     */
    fun isLogin(): Boolean = !getDefaultMMKV()?.decodeString("token").isNullOrEmpty()

    /** 《服务协议》《隐私政策》可点击 */
    fun ruleTV(context: Context, tv: TextView) {
        val sb = SpannableStringBuilder(context.getString(R.string.login_register_agree_rule_text))
        // The two spans cover fixed character positions of the string resource, so a new wording
        // must keep those positions.
        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startAction(context, 1)
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.startAction(context, 0)
            }
        }, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the clickable spans would not receive clicks.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setText(sb, TextView.BufferType.SPANNABLE)
    }

    /**
     * A missing versionName becomes "".
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun filterAddressString(str: String): String = str.trim()

    fun millisecondToCalendar(millis: Long): Calendar =
        Calendar.getInstance().apply { timeInMillis = millis }

    /**
     * Uses the device time zone; 8:05 in the morning gives "08:05".
     */
    fun millisecondToHourMin(millis: Number): String {
        val calendar = millisecondToCalendar(millis.toLong())
        return formatNumber(calendar[Calendar.HOUR_OF_DAY]) + ":" + formatNumber(calendar[Calendar.MINUTE])
    }

    /** "HH:mm" -> 今天该时刻的毫秒数 */
    fun minHourStr2Milliseconds(hourMin: String): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, hourMinToMinutes(hourMin))
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Pads to at least two digits: 5 gives "05", while 125 stays "125".
     */
    fun formatNumber(num: Int): String = String.format("%02d", num)

    /** "" 视为 00:00 */
    private fun hourMinToMinutes(hourMin: String): Int {
        // "08:30" gives 8 * 60 + 30 = 510. Text without a colon gives 0, and non-numeric parts
        // throw NumberFormatException. minHourStr2Milliseconds puts this total into
        // Calendar.MINUTE, and the lenient Calendar rolls it over into hours.
        val parts = hourMin.split(":")
        return if (parts.size < 2) 0 else parts[0].trim().toInt() * 60 + parts[1].trim().toInt()
    }

    /**
     * Compares by minutes, so "8:05" and "08:05" are equal.
     */
    fun hourMinStrCompare(first: String, second: String): Int =
        hourMinToMinutes(first).compareTo(hourMinToMinutes(second))

    fun hourMinStrPlusMin(hourMin: String, min: Int): String {
        val minutes = hourMinToMinutes(hourMin) + min
        // Minutes are not wrapped at midnight: "23:55" plus 10 gives "24:05".
        return formatNumber(minutes / 60) + ":" + formatNumber(minutes % 60)
    }

    interface TimePickerListener {
        fun pickTime(timeStr: String)
    }

    /**
     * 时间选择器, 可选 startTime 到 endTime 之间每 10 分钟的 "HH:mm"
     */
    fun getOptionsPicker(
        startTime: String = "00:00",
        endTime: String = "23:59",
        context: Context,
        listener: TimePickerListener,
        layoutRes: Int = 0,
        selectOption: Int = 0,
        customListener: CustomListener? = null
    ): OptionsPickerView<String> {
        // Lists every tenth minute from startTime up to and including endTime. "08:00" to "09:00"
        // gives 7 entries, and the defaults give 144, from "00:00" to "23:50". An end before the
        // start gives an empty list.
        val times = ArrayList<String>()
        var minutes = hourMinToMinutes(startTime)
        val end = hourMinToMinutes(endTime)
        while (minutes <= end) {
            times.add(formatNumber(minutes / 60) + ":" + formatNumber(minutes % 60))
            minutes += 10
        }
        val builder = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // The chosen index maps straight into times, the same list that setPicker
                // receives.
                listener.pickTime(times[options1])
            }
        }).setSelectOptions(selectOption)
        // Only with a custom layout does the listener also hear every scroll change. It also gets
        // the preselected value at once, so the caller has a time before the user scrolls.
        if (customListener != null) {
            builder.setLayoutRes(layoutRes, customListener)
                .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                    override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
                        listener.pickTime(times[options1])
                    }
                })
            if (times.isNotEmpty()) listener.pickTime(times[selectOption])
        }
        return builder.build<String>().apply { setPicker(times) }
    }

    /** dp -> px, 结果为调用处需要的 Int 或 Float */
    inline fun <reified T : Number> dip2Px(context: Context, dpValue: Float): T {
        val px = dpValue * context.resources.displayMetrics.density + 0.5f
        // Adding 0.5 before truncating rounds Int results: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28. Any other requested type receives the Float.
        return (if (T::class == Int::class) px.toInt() else px) as T
    }

    /** content:// 或 file:// 的图片地址转为文件路径 */
    fun getPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // A file URI already names a path, so nothing is copied.
        if (uri.scheme == "file") return uri.path
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // A content URI is copied into a new cache file on every call. The nanoTime name keeps
        // calls from overwriting each other, and use closes both streams.
        val file = File(context.cacheDir, "upload_" + System.nanoTime() + ".jpg")
        input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
        return file.absolutePath
    }

    /** 今天是开放日, 且当前时间在 startTime 和 endTime 之间 */
    fun isInOpenTime(
        openDateList: List<Enums.MyParkOpenDate> = Enums.MyParkOpenDate.values().toList(),
        startTime: String,
        endTime: String
    ): Boolean {
        val now = Calendar.getInstance()
        val nowStr = millisecondToHourMin(now.timeInMillis)
        // The day is matched against Calendar.DAY_OF_WEEK. Both time bounds are inclusive at
        // minute precision, so at 18:00 with endTime "18:00" this is still true.
        return openDateList.any { it.calendarType == now[Calendar.DAY_OF_WEEK] } &&
                hourMinStrCompare(nowStr, startTime) >= 0 && hourMinStrCompare(nowStr, endTime) <= 0
    }

    /**
     * The result follows the enum's order, not repeatList's, and duplicate codes collapse.
     */
    fun repeatList2OpenDateList(repeatList: List<Int>): List<Enums.MyParkOpenDate> =
        Enums.MyParkOpenDate.values().filter { repeatList.contains(it.respType) }

    /** 重复的星期, 如 "周一 周三", 七天为 "每天" */
    fun getParkOpenStateRepeatStr(repeatList: List<Int>, context: Context): String {
        val days = repeatList2OpenDateList(repeatList)
        // When seven days match, the single every-day string replaces the list of names.
        if (days.size == 7) return context.getString(R.string.my_park_repeat_every_day)
        val names = context.resources.getStringArray(R.array.my_park_repeat_week_days)
        // The name array is indexed by respType - 1.
        return days.joinToString(" ") { names[it.respType - 1] }
    }

    fun repeatDateStr2ArrayInt(context: Context, repeatStr: String): MutableList<Int> {
        if (repeatStr == context.getString(R.string.my_park_repeat_every_day)) {
            return Enums.MyParkOpenDate.values().map { it.respType }.toMutableList()
        }
        val names = context.resources.getStringArray(R.array.my_park_repeat_week_days)
        // The inverse of getParkOpenStateRepeatStr: a name at array index i gives i + 1. Unknown
        // words give 0 and are dropped.
        return repeatStr.split(" ").map { names.indexOf(it) + 1 }.filter { it > 0 }.toMutableList()
    }

    /**
     * 遮挡锁号: [repeatStart, repeatEnd) 之间的字符换成 count 个 repeatChar
     */
    fun replaceRepeatChar(
        str: String,
        start: Int = 0,
        end: Int = str.length,
        repeatChar: Char = '*',
        count: Int = -1,
        repeatStart: Int = start,
        repeatEnd: Int = end
    ): String {
        val from = repeatStart.coerceIn(0, str.length)
        // Both bounds are clamped into the string, and to never falls below from, so out-of-range
        // arguments do not throw.
        val to = repeatEnd.coerceIn(from, str.length)
        val times = if (count < 0) to - from else count
        // "12345678" with repeatStart 3 and repeatEnd 7 gives "123****8"; count 2 gives "123**8".
        // start and end only supply the defaults of repeatStart and repeatEnd.
        return str.substring(0, from) + repeatChar.toString().repeat(times) + str.substring(to)
    }
}
