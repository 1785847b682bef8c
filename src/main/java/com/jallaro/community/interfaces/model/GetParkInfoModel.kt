/*
 * Park-info model contract that adds nothing beyond the inherited release call.
 */
package com.jallaro.community.interfaces.model

interface GetParkInfoModel : BaseModel {

}
