/*
 * Backend stand-in (see BackendServer.kt): parking orders, their bills, Alipay/WeChat pay data
 * (billing: an order becomes paid only through BackendServer.markPaid), lock commands and refunds.
 */
package stubs.server

import com.google.gson.Gson
import stubs.server.BackendServer.Companion.MIN
import stubs.server.BackendServer.Companion.minuteOfDay
import stubs.server.BackendServer.Companion.startOfToday
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.ceil

private fun hex(algorithm: String, s: String) =
    MessageDigest.getInstance(algorithm).digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

/** Price of [minutes] of parking: per started hour (type 1) or once (type 2); nothing for 0 minutes. */
private fun Order.charge(minutes: Int): Float = when {
    minutes <= 0 -> 0f
    expenseType == 1 -> billingRules * ceil(minutes / 60.0).toFloat()
    else -> billingRules
}

private fun Order.bill(state: Int, minutes: Int, now: Long) {
    cost = charge(minutes)
    timeoutCost = if (expenseType == 1) billingRules * 2 * ceil(timeout / 60.0).toFloat() else 0f
    total = cost + timeoutCost
    settlementDate = now
    this.state = if (total == 0f) 0 else state
}

/** Settles a car that is in: parked minutes within the booked time, minutes past it at double price. */
private fun Order.settle(now: Long) {
    orderWhen = ((now - addDate) / MIN).toInt()
    timeout = if (now > endTime) ((now - endTime) / MIN).toInt() else 0
    bill(3, ((minOf(now, endTime) - addDate) / MIN).toInt(), now)
}

/** Brings an order's state up to now: unpaid deposits lapse after 15 min, reservations past their end time are over time. */
internal fun BackendServer.refresh(o: Order): Int {
    val now = System.currentTimeMillis()
    if (o.state == -1 && now - o.createDate > 15 * MIN) { o.state = 4; o.settlementDate = o.createDate + 15 * MIN }
    if (o.state == 1 && now > o.endTime) o.bill(5, ((o.endTime - o.beginTime) / MIN).toInt(), now)
    return o.state
}

internal fun BackendServer.paid(p: Payment) {
    val o = orders.first { it.orderId == p.orderId }
    log("paid ${p.kind} of order ${o.orderId}: ${p.amount} by ${p.channel}")
    if (p.kind == "freeze") {
        if (o.state == -1) o.state = 1
    } else if (o.state == 3 || o.state == 5) {
        o.state = 0; o.payChannel = p.channel; o.payDate = System.currentTimeMillis()
        users.find { it.id == o.space.ownerId }?.apply { totalBalance += o.total; profitBalance += o.total }
        o.space.placeRent += o.total
    }
}

private fun street(p: CarPark) = p.district + p.address

private fun BackendServer.entity(o: Order): Map<String, Any?> {
    val owner = users.find { it.id == o.space.ownerId }
    val now = System.currentTimeMillis()
    val minutes = if (o.state == 2) ((now - o.addDate) / MIN).toInt() else o.orderWhen
    return mapOf("placeId" to o.space.placeId, "contactsName" to (owner?.nickName ?: ""), "phone" to (owner?.phone ?: ""),
        "street" to o.space.park.name, "placeAddress" to street(o.space.park), "placeNumbering" to o.space.placeNumbering,
        "lockerIds" to o.space.lockerIds, "orderId" to o.orderId,
        "currentExpenses" to (if (o.state == 2) o.charge(((minOf(now, o.endTime) - o.addDate) / MIN).toInt()) else o.total),
        "beginTime" to o.beginTime, "endTime" to o.endTime, "state" to o.state, "billingRules" to o.billingRules,
        "plate" to o.plate, "total" to minutes, "expenseType" to o.expenseType)
}

/** A car that never arrived is billed from the start of its booking. */
private fun payOrderInfo(o: Order) = mapOf("placeId" to o.space.placeId, "placeAddress" to street(o.space.park),
    "placeNumbering" to o.space.placeNumbering, "lockerIds" to o.space.lockerIds, "addDate" to (if (o.addDate != 0L) o.addDate else o.beginTime),
    "orderId" to o.orderId, "plate" to o.plate, "settlementDate" to o.settlementDate, "orderWhen" to o.orderWhen,
    "timeout" to o.timeout, "orderNumbering" to o.orderNumbering, "timeoutCost" to o.timeoutCost, "cost" to o.cost,
    "total" to o.total, "payChannel" to o.payChannel, "payDate" to o.payDate, "billingRules" to o.billingRules,
    "expenseType" to o.expenseType)

private fun createOrderInfo(o: Order, orderStr: String = "") = mapOf("placeId" to o.space.placeId,
    "street" to o.space.park.name, "placeAddress" to street(o.space.park), "placeNumbering" to o.space.placeNumbering,
    "placeLock" to o.space.lockerIds, "orderId" to o.orderId, "currentExpenses" to 0f, "beginTime" to o.beginTime,
    "endTime" to o.endTime, "expenseType" to o.expenseType, "estateId" to o.space.park.id, "orderStr" to orderStr)

private fun BackendServer.newPayment(o: Order, channel: String, kind: String, amount: Float) =
    Payment("${o.orderId}${payments.size + 1}", o.orderId, channel, kind, amount, System.currentTimeMillis()).also { payments.add(it) }

/** Alipay app-pay order string for [p] (what the Alipay SDK's payV2 takes). */
private fun BackendServer.alipayStr(p: Payment): String {
    val biz = Gson().toJson(mapOf("out_trade_no" to p.payId, "total_amount" to "%.2f".format(p.amount),
        "subject" to if (p.kind == "freeze") "车位预约押金" else "停车费", "product_code" to "QUICK_MSECURITY_PAY"))
    val params = "app_id=${seed["alipayAppId"].asString}&biz_content=${URLEncoder.encode(biz, "UTF-8")}&charset=utf-8" +
        "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=${URLEncoder.encode(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(p.created)), "UTF-8")}&version=1.0"
    // The sign here is only a hex SHA-256 digest of the parameter string. In Alipay, sign_type
    // RSA2 means an RSA signature over SHA-256, made with the merchant's private key and
    // Base64-encoded.
    return "$params&sign=${hex("SHA-256", params)}"
}

/** WeChat app-pay request fields for [p] (WeChatPayInfo). */
private fun BackendServer.wxPayInfo(p: Payment): Map<String, String> {
    val m = sortedMapOf("appid" to seed["wxAppId"].asString, "partnerid" to seed["wxPartnerId"].asString,
        "prepayid" to "wx${p.payId}", "noncestr" to hex("MD5", p.payId + p.created).take(32),
        "timestamp" to (p.created / 1000).toString(), "package" to "Sign=WXPay")
    // The sign is the uppercase MD5 of the sorted key=value pairs alone. WeChat Pay's v2 app
    // signature appends "&key=" and the merchant API key to that string before hashing, and this
    // stub leaves that part out.
    val sign = hex("MD5", m.entries.joinToString("&") { "${it.key}=${it.value}" }).uppercase()
    return m.filterKeys { it != "package" } + mapOf("mypackage" to "Sign=WXPay", "sign" to sign)
}

private fun BackendServer.ownOrder(r: Req): Order =
    orders.find { it.orderId == r.str("orderId") && it.userId == r.user.id && !it.deleted }?.also { refresh(it) } ?: fail("订单不存在")

/** A new order of the caller on [space] for [begin, end], after the booking rules. */
private fun BackendServer.book(r: Req, space: Space, state: Int): Order {
    val begin = r.long("beginTime")
    val end = r.long("endTime")
    val plate = r.str("plate")
    val now = System.currentTimeMillis()
    if (r.user.plates.none { it.plate == plate }) fail("请选择您的车辆")
    if (orders.any { it.userId == r.user.id && refresh(it) in listOf(-1, 1, 2, 3, 5) }) fail("您有未完成的订单，请先完成")
    if (end <= begin || end <= now) fail("预约时间错误")
    if (!openAt(space, begin) || !openAt(space, end) || end - startOfToday() >= BackendServer.DAY) fail("该车位不在开放时间内")
    val id = SimpleDateFormat("yyyyMMddHHmmss").format(Date(now)) + (++seq)
    return Order(id, r.user.id, space, plate, begin, end, state, now).also {
        it.deposit = it.charge(((end - begin) / MIN).toInt())
        orders.add(it)
    }
}

/** A free space of the car park in the request for the requested time. */
private fun BackendServer.parkSpace(r: Req): Space {
    val park = carParks.find { it.id == r.str("estateId") } ?: fail("停车场不存在")
    return spaces.firstOrNull { it.park == park && holder(it) == null && openAt(it, r.long("beginTime")) && openAt(it, r.long("endTime")) }
        ?: fail("该停车场暂无空闲车位")
}

private fun BackendServer.lockSpace(r: Req): Space = spaces.find { it.lockerIds == r.str("lockId") } ?: fail("车锁不存在")

internal fun BackendServer.orderRoutes() {
    fun aliFreeze(r: Req, space: Space): Any {
        val o = book(r, space, -1)
        return createOrderInfo(o, alipayStr(newPayment(o, "支付宝", "freeze", o.deposit)))
    }
    fun wxFreeze(r: Req, space: Space): Any {
        val o = book(r, space, -1)
        return mapOf("estateId" to space.park.id, "orderVo" to createOrderInfo(o), "payStr" to wxPayInfo(newPayment(o, "微信", "freeze", o.deposit)))
    }
    val held = "该车位已被预留"
    route("POST", "/alipay/aliPayFreeze") { r -> aliFreeze(r, parkSpace(r)) }
    route("POST", "/wxpay/WXToFreeze") { r -> wxFreeze(r, parkSpace(r)) }
    route("POST", "/alipay/scanOrderToFreeze") { r ->
        val s = lockSpace(r)
        if (holder(s) != null) Reply(17, mapOf("estateId" to s.park.id), held) else aliFreeze(r, s)
    }
    route("POST", "/wxpay/WXOrderToFreeze") { r ->
        val s = lockSpace(r)
        if (holder(s) != null) Reply(17, mapOf("estateId" to s.park.id), held) else wxFreeze(r, s)
    }
    route("POST", "/order/createOrder") { r -> createOrderInfo(book(r, parkSpace(r), 1)) }
    route("POST", "/order/scanOrder") { r ->
        val s = lockSpace(r)
        if (holder(s) != null) Reply(17, mapOf("estateId" to s.park.id), held) else createOrderInfo(book(r, s, 1))
    }
    route("GET", "/order/orederIdQuery") { r -> entity(ownOrder(r)) }
    route("GET", "/order/orderQuery") { r ->
        val o = orders.lastOrNull { it.userId == r.user.id && refresh(it) in listOf(1, 2, 3, 5) } ?: fail("暂无进行中的订单", 7)
        entity(o)
    }
    route("GET", "/order/cancelPaking") { r ->
        val o = ownOrder(r)
        val now = System.currentTimeMillis()
        when (o.state) {
            -1 -> o.state = 4
            1 -> if (now - o.beginTime > 15 * MIN) o.bill(3, ((now - o.beginTime) / MIN).toInt(), now) else o.state = 4
            else -> fail("订单当前状态无法取消")
        }
        if (o.state == 0) o.state = 4
        o.settlementDate = now
        "订单已取消"
    }
    route("GET", "/order/carLock") { r ->
        val o = ownOrder(r)
        if (o.state != 1) fail("订单当前状态无法降锁")
        if (r.str("lockerIds") != o.space.lockerIds) fail("车锁与订单不符")
        lockCommands.add(LockCommand(o.space.lockerIds, o.orderId, r.user.id, System.currentTimeMillis()))
        log("lock ${o.space.lockerIds}: down (order ${o.orderId})")
        o.state = 2; o.addDate = System.currentTimeMillis()
        "降锁指令已发送"
    }
    route("POST", "/order/continuationModify") { r ->
        val o = ownOrder(r)
        val end = r.long("endTime")
        if (o.state != 1 && o.state != 2) fail("订单当前状态无法续时")
        if (end <= o.endTime) fail("续时须晚于当前结束时间")
        if (end - startOfToday() >= BackendServer.DAY || minuteOfDay(end) > o.space.close) fail("续时不能超过车位关闭时间")
        o.endTime = end
        "续时成功"
    }
    route("GET", "/order/createPayOrder") { r ->
        val o = ownOrder(r)
        when (o.state) {
            2 -> o.settle(System.currentTimeMillis())
            3, 5 -> {}
            0 -> fail("订单已结算")
            else -> fail("订单未入场，无法结算")
        }
        if (o.state == 0) Reply(15, payOrderInfo(o), "本次停车免费") else payOrderInfo(o)
    }
    route("GET", "/order/orderBill") { r -> payOrderInfo(ownOrder(r)) }
    route("GET", "/order/userQueryOrder") { r ->
        orders.filter { it.userId == r.user.id && !it.deleted && refresh(it) != -1 }.sortedByDescending { it.createDate }.map {
            mapOf("orderId" to it.orderId, "beginTime" to it.beginTime, "endTime" to it.endTime, "state" to it.state.toString(),
                "price" to it.total, "placeId" to it.space.placeId, "street" to it.space.park.name,
                "placeAddress" to street(it.space.park), "estateId" to it.space.park.id,
                "settlementDate" to it.settlementDate, "orderNumbering" to it.orderNumbering)
        }
    }
    route("GET", "/order/orderDelete") { r ->
        val o = ownOrder(r)
        when (o.state) {
            0, 4 -> o.deleted = true
            3, 5 -> fail("订单未支付，无法删除")
            else -> fail("订单进行中，无法删除")
        }
        "删除成功"
    }
    fun billToPay(r: Req): Order = ownOrder(r).also {
        if (it.state == 0) fail("订单已支付")
        if (it.state != 3 && it.state != 5) fail("订单未结算")
    }
    route("GET", "/alipay/dopay") { r -> billToPay(r).let { alipayStr(newPayment(it, "支付宝", "bill", it.total)) } }
    route("GET", "/wxpay/dopay") { r -> billToPay(r).let { wxPayInfo(newPayment(it, "微信", "bill", it.total)) } }
    route("GET", "/refund/gitRefund") { r ->
        val o = ownOrder(r)
        refunds.lastOrNull { it.orderId == o.orderId }?.state ?: "无退款记录"
    }
    route("POST", "/alipay/applyRefund") { r ->
        val o = ownOrder(r)
        if (o.payDate == 0L) fail("订单未支付，无法退款")
        if (refunds.any { it.orderId == o.orderId }) fail("已提交过退款申请")
        if (r.str("reason").isBlank()) fail("请填写退款原因")
        val photos = r.parts.filterKeys { it != "orderId" && it != "reason" }.values.flatten()
        if (photos.isEmpty()) fail("请上传凭证图片")
        refunds.add(Refund(o.orderId, r.user.id, r.str("reason"), photos, System.currentTimeMillis()))
        "退款申请已提交"
    }
}
