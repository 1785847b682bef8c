/*
 * Carries one published entry's contact, location and state data.
 */
package com.jallaro.community.entity.responseentity

/**
 * Each property defaults to zero or an empty string, so it can be built with no arguments.
 */
data class MyPublishInfo(
    val id:Int=0,
    val releaseState:Int=0,
    val phone:String="",
    val street:String="",
    val placeNumbering:String="",
    val contactsName:String="",
    val remarks:String="",
    val communityName:String="",
    val createDate:Long=0L
)
