/*
 * Common model contract with a single release call that the extending model interfaces must
 * implement.
 */
package com.jallaro.community.interfaces.model

interface BaseModel {
    fun release()
}
