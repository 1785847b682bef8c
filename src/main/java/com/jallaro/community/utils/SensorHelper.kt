/*
 * Listens to the orientation sensor between registerSensorListener and unRegisterSensorListener.
 * It turns the phone's heading, corrected for screen rotation, into a rotation of the marker given
 * to setCurrentMarker. Readings are thinned out by time and by a minimum change before the marker
 * is touched.
 */
package com.jallaro.community.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import com.amap.api.maps2d.model.Marker
import kotlin.math.abs

/**
 * 方向传感器: 按手机朝向旋转我的位置标记
 */
class SensorHelper(private val context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null on devices without this sensor; registering then does nothing.
     */
    private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
    private var lastTime = 0L
    private var angle = 0f
    private var marker: Marker? = null

    fun registerSensorListener() {
        sensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    fun unRegisterSensorListener() {
        sensorManager.unregisterListener(this, sensor)
    }

    fun setCurrentMarker(marker: Marker) {
        this.marker = marker
    }

    override fun onSensorChanged(event: SensorEvent) {
        // At most one reading per 100 ms is used.
        if (System.currentTimeMillis() - lastTime < 100) return
        lastTime = System.currentTimeMillis()
        // Example: a heading of 350 with the screen at ROTATION_90 gives (350 + 90) % 360 = 80.
        val azimuth = (event.values[0] + screenRotation()) % 360
        // Changes smaller than 3 degrees from the last applied angle are dropped.
        if (abs(angle - azimuth) < 3.0f) return
        angle = if (azimuth.isNaN()) 0f else azimuth
        // With no marker set yet, the angle is still stored but nothing rotates. A heading of 80
        // gives the marker 280.
        marker?.setRotateAngle(360 - angle)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun screenRotation(): Int =
        when ((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> -90
            else -> 0
        }
}
