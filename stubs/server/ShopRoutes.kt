/*
 * Backend stand-in (see BackendServer.kt): coupons, wallet, plates and business applications.
 */
package stubs.server

import kotlin.random.Random

private fun ShopCoupon.fields() = linkedMapOf<String, Any?>("type" to type, "validStartTime" to validStartTime,
    "validEndTime" to validEndTime, "withAmount" to withAmount, "usedAmount" to usedAmount, "stoName" to stoName,
    "stoAddr" to stoAddr, "stoPhone" to stoPhone, "couponId" to couponId)

/** Coupon state: 1 unused, 2 used, 3 overdue. */
private fun UserCoupon.view(): Map<String, Any?> {
    if (state == 1 && System.currentTimeMillis() > coupon.validEndTime) state = 3
    return coupon.fields() + mapOf("state" to state, "id" to id, "couponNumber" to couponNumber)
}

private fun Plate.view() = mapOf("plate" to plate, "id" to id, "userId" to userId, "status" to status, "newEnergy" to newEnergy)

internal fun BackendServer.shopRoutes() {
    route("GET", "/coupon/leadCoupon") { _ ->
        shopCoupons.filter { System.currentTimeMillis() <= it.validEndTime }.map { it.fields() + ("merchants" to it.merchants) }
    }
    route("GET", "/coupon/receiveCoupon") { r ->
        val c = shopCoupons.find { it.couponId == r.str("couponId") } ?: fail("优惠券不存在")
        if (System.currentTimeMillis() > c.validEndTime) fail("优惠券已过期")
        if (r.user.coupons.any { it.coupon == c }) fail("您已领取过该优惠券")
        r.user.coupons.add(UserCoupon(c, 1, (1..12).joinToString("") { Random.nextInt(10).toString() }))
        "领取成功"
    }
    route("GET", "/coupon/listUserCoupon") { r -> r.user.coupons.map { it.view() } }
    route("GET", "/coupon/getCouponUserById") { r ->
        (r.user.coupons.find { it.id == r.str("couponId") } ?: fail("您还未领取该优惠券")).view()
    }
    route("GET", "/coupon/useCoupon") { r ->
        val c = r.user.coupons.find { it.id == r.str("id") } ?: fail("优惠券不存在")
        when (c.view()["state"]) {
            2 -> fail("优惠券已使用")
            3 -> fail("优惠券已过期")
        }
        c.state = 2; "使用成功"
    }
    route("GET", "/wallet/getWallet") { r ->
        val u = r.user
        mapOf("walletId" to "W%08d".format(u.id), "createDate" to u.createDate, "state" to 1,
            "profitBalance" to u.profitBalance, "totalBalance" to u.totalBalance, "balance" to u.balance)
    }
    route("GET", "/myMenu/selectPlateAll") { r -> r.user.plates.sortedByDescending { it.status }.map { it.view() } }
    route("POST", "/myMenu/addVehiclePlate") { r ->
        val plate = r.str("plate").trim().uppercase()
        if (!Regex("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}").matches(plate)) fail("车牌号格式不正确")
        val plates = r.user.plates
        if (plates.any { it.plate == plate }) fail("该车牌已添加")
        val default = r.int("status") == 1 || plates.isEmpty()
        if (default) plates.forEach { it.status = 0 }
        plates.add(Plate(++seq, r.user.id, plate, if (default) 1 else 0, if (r.int("newEnergy") == 1) 1 else 0))
        "添加成功"
    }
    route("POST", "/myMenu/deletePlate") { r ->
        val plates = r.user.plates
        val p = plates.find { it.id == r.int("id") } ?: fail("车牌不存在")
        plates.remove(p)
        if (p.status == 1) plates.firstOrNull()?.status = 1
        "删除成功"
    }
    route("POST", "/myMenu/setPlateDevault") { r ->
        val p = r.user.plates.find { it.id == r.int("id") } ?: fail("车牌不存在")
        r.user.plates.forEach { it.status = 0 }
        p.status = 1; "设置成功"
    }
    route("POST", "/enterprise/addEnterprise") { r ->
        val fields = listOf("entName", "field", "abbreviationName", "registerAddr", "contractName", "contract_phone")
            .associateWith { r.str(it) }
        if (fields["entName"]!!.isBlank()) fail("请填写公司全称")
        if (r.int("field") !in 1..8) fail("请选择所属行业")
        if (fields["registerAddr"]!!.isBlank()) fail("请填写公司地址")
        if (fields["contractName"]!!.isBlank()) fail("请填写负责人姓名")
        if (!Regex("1\\d{10}").matches(fields["contract_phone"]!!)) fail("负责人电话格式不正确")
        if (enterprises.any { it["entName"] == fields["entName"] }) fail("该企业已申请入驻")
        enterprises.add(fields + mapOf("userId" to r.user.id, "state" to "审核中", "createDate" to System.currentTimeMillis()))
        "提交成功，请等待审核"
    }
}
