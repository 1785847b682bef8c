package com.jallaro.community.interfaces.present

/**
 *  @Description: 优惠券Present
 */

interface CouponsFragmentPresent : BasePresent {

}
