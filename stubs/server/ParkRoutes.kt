/*
 * Backend stand-in (see BackendServer.kt): car parks, publish applications, my parks and their locks.
 */
package stubs.server

import stubs.server.BackendServer.Companion.minuteOfDay
import stubs.server.BackendServer.Companion.todayAt
import stubs.server.BackendServer.Companion.weekday
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Metres between two points (haversine). */
internal fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
    return 2 * 6371000 * asin(sqrt(a))
}

/** Whether [s] is open for rent at time [t]: switched on, on that weekday, within its hours. */
internal fun openAt(s: Space, t: Long) = s.openState == 0 && weekday(t) in s.rentalCycle && minuteOfDay(t) in s.open..s.close

/** The order that holds [s] now (waiting for its deposit, reserved or car in), if any. */
internal fun BackendServer.holder(s: Space): Order? = orders.firstOrNull { it.space == s && refresh(it) in listOf(-1, 1, 2) }

internal fun BackendServer.ownSpace(r: Req): Space =
    spaces.find { it.placeId == r.str("placeId") && it.ownerId == r.user.id } ?: fail("车位不存在")

internal fun BackendServer.review(id: Int, pass: Boolean, remarks: String): Space? {
    val a = applications.find { it.id == id && !it.deleted } ?: throw IllegalArgumentException("no application $id")
    check(a.releaseState == 1) { "application $id is not waiting for review" }
    a.remarks = remarks
    if (!pass) { a.releaseState = 2; return null }
    val map = runCatching { parseJson(a.mapData).asJsonObject }.getOrNull()
    val poiId = runCatching { map!!.getAsJsonArray("poiList")[0].asJsonObject["poiId"].asString }.getOrNull()
    val park = carParks.find { it.id == poiId } ?: map?.let { m ->
        carParks.minByOrNull { distance(m["latitude"].asDouble, m["longitude"].asDouble, it.latitude, it.longitude) }
    } ?: throw IllegalStateException("no car park for application $id")
    val space = Space("S${++seq}", park, a.userId, "P-%03d".format(spaces.count { it.park == park } + 1), "LK%05d".format(seq))
    spaces.add(space)
    a.placeNumbering = space.placeNumbering
    a.releaseState = 0
    return space
}

internal fun BackendServer.parkRoutes() {
    route("POST", "/release/listEstateDimension") { r ->
        val lat = r.str("latitude").toDouble()
        val lng = r.str("longitude").toDouble()
        val range = r.int("range").coerceAtLeast(1) * 1000.0
        mapOf("estateId" to carParks.filter { distance(lat, lng, it.latitude, it.longitude) <= range }.map { it.id })
    }
    route("GET", "/release/userQueryDetails") { r ->
        val park = carParks.find { it.id == r.str("estateId") } ?: fail("该停车场暂未开放共享车位")
        val now = System.currentTimeMillis()
        mapOf("estateId" to park.id, "beginDate" to BackendServer.hhmm(park.open), "endDate" to BackendServer.hhmm(park.close),
            "name" to park.name, "streetAddress" to park.address, "cost" to park.cost, "expenseType" to park.expenseType,
            "parkingConunt" to spaces.count { it.park == park && openAt(it, now) && holder(it) == null }, "estateUrl" to "")
    }
    route("GET", "/release/checkplace") { r ->
        applications.filter { it.userId == r.user.id && !it.deleted }.sortedByDescending { it.id }.map {
            mapOf("id" to it.id, "releaseState" to it.releaseState, "phone" to it.phone, "street" to it.street,
                "placeNumbering" to it.placeNumbering, "contactsName" to it.contactsName, "remarks" to it.remarks,
                "communityName" to it.communityName, "createDate" to it.createDate)
        }
    }
    route("POST", "/release/applicationsplace") { r ->
        val name = r.str("contactsName").trim()
        val street = r.str("street").trim()
        val community = r.str("communityName").trim()
        if (name.isEmpty() || street.isEmpty() || community.isEmpty()) fail("请完整填写申请信息")
        if (!Regex("1\\d{10}").matches(r.str("phone"))) fail("手机号码格式不正确")
        if (applications.any { it.userId == r.user.id && it.releaseState == 1 && it.street == street && it.communityName == community })
            fail("该位置的申请正在审核中")
        applications.add(Application(applications.size + 1, r.user.id, name, r.str("phone"), street, community,
            r.str("mapData"), System.currentTimeMillis()))
        "申请已提交"
    }
    route("POST", "/release/cancelplace") { r ->
        val a = applications.find { it.id == r.int("id") && it.userId == r.user.id && !it.deleted } ?: fail("申请不存在")
        if (a.releaseState != 1) fail("只能取消审核中的申请")
        a.releaseState = 3; "已取消"
    }
    route("POST", "/release/placeDelete") { r ->
        val a = applications.find { it.id == r.int("id") && it.userId == r.user.id && !it.deleted } ?: fail("申请不存在")
        if (a.releaseState != 2 && a.releaseState != 3) fail("只能删除未通过或已取消的申请")
        a.deleted = true; "已删除"
    }
    route("GET", "/parking/myParking") { r ->
        spaces.filter { it.ownerId == r.user.id }.map {
            mapOf("placeId" to it.placeId, "billingRules" to it.billingRules, "lockerIds" to it.lockerIds,
                "placeNumbering" to it.placeNumbering, "street" to it.park.address, "name" to it.park.name,
                "beginDate" to todayAt(it.open), "endDate" to todayAt(it.close), "rentalCycle" to it.rentalCycle,
                "placeRent" to it.placeRent, "state" to (if (holder(it) != null) 2 else 1), "openState" to it.openState)
        }
    }
    route("POST", "/parking/modifyOpenState") { r ->
        val s = ownSpace(r)
        val state = r.int("openState")
        if (state !in 0..1) fail("状态错误")
        if (state == 1 && holder(s) != null) fail("车位使用中，无法关闭")
        s.openState = state
        mapOf("openState" to s.openState)
    }
    route("GET", "/parking/parkingDate") { r ->
        val s = spaces.find { it.placeId == r.str("placeId") } ?: fail("车位不存在")
        mapOf("endDate" to todayAt(s.close), "beginDate" to todayAt(s.open))
    }
    route("POST", "/parking/parkingTimeModify") { r ->
        val s = ownSpace(r)
        val begin = minuteOfDay(r.long("beginDate"))
        val end = minuteOfDay(r.long("endDate"))
        val cycle = r.list("rentalCycle")?.asJsonArray?.map { it.asInt }.orEmpty()
        if (end - begin < 30) fail("开放时长不能少于30分钟")
        if (cycle.isEmpty() || cycle.any { it !in 1..7 }) fail("请选择重复日期")
        s.open = begin; s.close = end; s.rentalCycle = cycle.distinct().sorted().toMutableList()
        "修改成功"
    }
    route("GET", "/manageLock/unlock") { r ->
        val s = spaces.find { it.lockerIds == r.str("lockerId") && it.ownerId == r.user.id } ?: fail("无权操作该车锁")
        if (holder(s)?.state == 1) fail("车位已被预订，无法降锁")
        lockCommands.add(LockCommand(s.lockerIds, null, r.user.id, System.currentTimeMillis()))
        log("lock ${s.lockerIds}: down (owner)")
        "降锁指令已发送"
    }
    route("GET", "/parking/lockDate") { r ->
        val s = spaces.find { it.lockerIds == r.str("lockId") } ?: fail("车锁不存在")
        if (s.openState != 0) fail("该车位暂停开放")
        mapOf("endDate" to todayAt(s.close), "beginDate" to todayAt(s.open), "billingRules" to s.billingRules,
            "expenseType" to s.expenseType, "estateId" to s.park.id)
    }
}
