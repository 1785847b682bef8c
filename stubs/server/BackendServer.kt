/*
 * Stand-in for the app's own REST backend (the server behind network/RetrofitUrl.kt, which can't be had).
 * A small working replacement on the JDK's com.sun.net.httpserver + Gson with in-memory state: users and
 * tokens, SMS codes, plates, coupons, wallet, publish applications, my parks, orders, payments (billing:
 * nothing becomes paid unless markPaid is called), lock commands (recorded only), refunds and business
 * applications. Car parks are the places of type "150900" in places.json; backend-seed.json holds the
 * price plans, spaces and shop coupons. Every answer is the app's BaseResponse envelope
 * {code, status, msg, data, token}: code 0/status 200 on success, 15 (free order), 17 (space held),
 * 401 (token missing/unknown), 7 (no active order), 1 for any other refusal with its msg.
 * Requests that need a login carry the token in the "token" header (see httputils/HttpUtils.kt).
 *
 * Start: `val url = BackendServer().start()` (127.0.0.1, free port); SMS codes are printed to stdout
 * and kept: `lastSmsCode(phone)`.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Executors

class Fail(val code: Int, msg: String) : RuntimeException(msg)

/** A success answer with a code other than 0, or with a token. */
class Reply(val code: Int, val data: Any?, val msg: String = "success", val token: String = "")

fun fail(msg: String, code: Int = 1): Nothing = throw Fail(code, msg)

@Suppress("DEPRECATION") // Gson 2.8.5 (retrofit's) has no JsonParser.parseString
fun parseJson(s: String): JsonElement = JsonParser().parse(s)

/** One parsed request: query, form fields, JSON body, multipart parts, and the logged-in user. */
class Req(val query: Map<String, String>, val form: Map<String, String>, val json: JsonObject?,
          val parts: Map<String, List<ByteArray>>, private val userOrNull: User?) {
    val user: User get() = userOrNull!!
    fun str(name: String): String {
        query[name]?.let { return it }
        form[name]?.let { return it }
        json?.get(name)?.takeIf { !it.isJsonNull }?.let { return if (it.isJsonPrimitive) it.asString else it.toString() }
        parts[name]?.firstOrNull()?.let { bytes ->
            val text = String(bytes, Charsets.UTF_8)
            return if (text.startsWith("\"")) Gson().fromJson(text, String::class.java) else text
        }
        return ""
    }
    fun long(name: String): Long = str(name).toLongOrNull() ?: 0L
    fun int(name: String): Int = str(name).toDoubleOrNull()?.toInt() ?: 0
    fun list(name: String): JsonElement? = json?.get(name)
}

class BackendServer {
    private var http: HttpServer? = null
    var baseUrl: String = ""
        private set
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = HashMap<String, Pair<Boolean, (Req) -> Any?>>()

    // ---- state (all access under synchronized(this)) ----
    val users = mutableListOf<User>()
    val tokens = HashMap<String, User>()
    private val smsCodes = HashMap<String, String>()
    val carParks = mutableListOf<CarPark>()
    val spaces = mutableListOf<Space>()
    val shopCoupons = mutableListOf<ShopCoupon>()
    val applications = mutableListOf<Application>()
    val orders = mutableListOf<Order>()
    val payments = mutableListOf<Payment>()
    val lockCommands = mutableListOf<LockCommand>()
    val refunds = mutableListOf<Refund>()
    val enterprises = mutableListOf<Map<String, Any?>>()
    internal lateinit var seed: JsonObject
    internal var seq = 1000

    init {
        loadSeed()
        accountRoutes(); shopRoutes(); parkRoutes(); orderRoutes()
    }

    internal fun route(method: String, path: String, open: Boolean = false, handler: (Req) -> Any?) {
        routes["$method $path"] = open to handler
    }

    /** Starts on 127.0.0.1 ([port] 0 = a free one) and returns the base URL. */
    fun start(port: Int = 0): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.start()
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}"
        log("started at $baseUrl")
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    // ---- hooks for tests and runs ----

    /** The last SMS code sent to [phone] that is not used yet (the SMS "device"). */
    @Synchronized fun lastSmsCode(phone: String): String? = smsCodes[phone]

    @Synchronized fun user(phone: String): User? = users.find { it.phone == phone }

    @Synchronized fun order(orderId: String): Order? = orders.find { it.orderId == orderId }?.also { refresh(it) }

    /** The payer pays the last pay data created for [orderId] (deposit freeze or bill). */
    @Synchronized fun markPaid(orderId: String) {
        val pay = payments.lastOrNull { it.orderId == orderId && !it.paid }
            ?: throw IllegalStateException("no unpaid pay data for order $orderId")
        pay.paid = true
        paid(pay)
    }

    /** An operator reviews publish application [id]; a pass creates the applicant's parking space. */
    @Synchronized fun reviewPublish(id: Int, pass: Boolean, remarks: String = ""): Space? = review(id, pass, remarks)

    // ---- plumbing ----

    internal fun log(msg: String) = println("[backend] $msg")

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val key = "${ex.requestMethod} $path"
        val body = ex.requestBody.readBytes()
        val answer: Map<String, Any?> = try {
            val (open, handler) = routes[key] ?: throw Fail(404, "no such endpoint: $key")
            synchronized(this) {
                val user = ex.requestHeaders.getFirst("token")?.let { tokens[it] }
                if (!open && user == null) throw Fail(401, "登录已失效，请重新登录")
                val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                val req = Req(parseForm(ex.requestURI.rawQuery), if (type.startsWith("application/x-www-form-urlencoded"))
                    parseForm(String(body, Charsets.UTF_8)) else emptyMap(),
                    if (type.startsWith("application/json") && body.isNotEmpty()) parseJson(String(body, Charsets.UTF_8)).asJsonObject else null,
                    if (type.startsWith("multipart/")) parseMultipart(body, type.substringAfter("boundary=").trim('"')) else emptyMap(), user)
                when (val r = handler(req)) {
                    is Reply -> envelope(r.code, 200, r.msg, r.data, r.token)
                    else -> envelope(0, 200, "success", r)
                }
            }
        } catch (f: Fail) {
            envelope(f.code, if (f.code == 401) 401 else 0, f.message ?: "", null)
        } catch (e: Exception) {
            envelope(1, 0, "服务器错误: ${e.message}", null)
        }
        log("$key -> ${answer["code"]} ${answer["msg"]}")
        val out = gson.toJson(answer).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }

    private fun envelope(code: Int, status: Int, msg: String, data: Any?, token: String = "") =
        linkedMapOf("code" to code, "status" to status, "msg" to msg, "data" to data, "token" to token)

    private fun parseForm(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    private fun parseMultipart(body: ByteArray, boundary: String): Map<String, List<ByteArray>> {
        val parts = HashMap<String, MutableList<ByteArray>>()
        val text = String(body, Charsets.ISO_8859_1) // one char per byte
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            parts.getOrPut(name) { mutableListOf() }.add(content.toByteArray(Charsets.ISO_8859_1))
        }
        return parts
    }

    // ---- seed ----

    private fun loadSeed() {
        seed = parseJson(resource("/backend-seed.json") ?: "{}").asJsonObject
        val places = parseJson(resource("/places.json") ?: "[]").asJsonArray
        val plans = seed.getAsJsonArray("parkPlans")
        val owner = seed.getAsJsonObject("owner")
        val ownerUser = newUser(owner["phone"].asString, owner["password"].asString)
        ownerUser.nickName = owner["nickName"].asString
        places.map { it.asJsonObject }.filter { it["type"]?.asString == "150900" }.forEachIndexed { i, p ->
            val plan = plans[i % plans.size()].asJsonObject
            val park = CarPark(p["id"].asString, p["name"].asString, p["address"]?.asString ?: "", p["city"]?.asString ?: "",
                p["district"]?.asString ?: "", p["latitude"].asDouble, p["longitude"].asDouble,
                plan["cost"].asFloat, plan["expenseType"].asInt, minutes(plan["open"].asString), minutes(plan["close"].asString))
            carParks.add(park)
            repeat(plan["spaces"].asInt) { n ->
                spaces.add(Space("S${++seq}", park, ownerUser.id, "B1-%03d".format(n + 1), "LK%05d".format(seq)))
            }
        }
        seed.getAsJsonArray("shopCoupons").map { it.asJsonObject }.forEach { c ->
            val start = startOfToday()
            shopCoupons.add(ShopCoupon(c["couponId"].asString, c["type"].asInt, c["withAmount"].asFloat, c["usedAmount"].asFloat,
                c["stoName"].asString, c["stoAddr"].asString, c["stoPhone"].asString, c["merchants"].asString,
                start, start + c["validDays"].asLong * DAY - 1))
        }
        log("seeded ${carParks.size} car parks, ${spaces.size} spaces, ${shopCoupons.size} shop coupons")
    }

    private fun resource(name: String): String? =
        BackendServer::class.java.getResourceAsStream(name)?.use { String(it.readBytes(), Charsets.UTF_8) }

    internal fun newUser(phone: String, password: String) =
        User(users.size + 1, phone, password, System.currentTimeMillis()).also { users.add(it) }

    // ---- accounts ----

    private fun sms(phone: String) {
        if (!Regex("1\\d{10}").matches(phone)) fail("手机号码格式不正确")
        val code = "%06d".format(java.security.SecureRandom().nextInt(1000000))
        smsCodes[phone] = code
        log("SMS to $phone: 验证码 $code")
    }

    private fun checkSms(phone: String, code: String) {
        if (code.isEmpty() || smsCodes[phone] != code) fail("验证码错误")
        smsCodes.remove(phone)
    }

    private fun issueToken(user: User) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user }

    private fun checkNewPassword(password: String, again: String) {
        if (password.length < 6) fail("密码不能少于6位")
        if (password != again) fail("两次输入的密码不一致")
    }

    private fun accountRoutes() {
        route("GET", "/sendMsg", open = true) { r ->
            val phone = r.str("phone")
            when (r.str("msgType")) {
                "1" -> if (user(phone) == null) fail("该手机号未注册")
                "2" -> if (user(phone) != null) fail("该手机号已注册")
                else -> fail("短信类型错误")
            }
            sms(phone); "验证码已发送"
        }
        route("GET", "/sendMsgPassword", open = true) { r ->
            if (user(r.str("phone")) == null) fail("该手机号未注册")
            sms(r.str("phone")); "验证码已发送"
        }
        route("POST", "/user/userRegister", open = true) { r ->
            val phone = r.str("phone")
            if (user(phone) != null) fail("该手机号已注册")
            if (r.str("password").length < 6) fail("密码不能少于6位")
            checkSms(phone, r.str("msg"))
            newUser(phone, r.str("password")); "注册成功"
        }
        route("POST", "/login", open = true) { r ->
            val u = user(r.str("username"))
            if (u == null || u.password != r.str("password")) fail("账号或密码错误")
            Reply(0, null, "登录成功", issueToken(u))
        }
        route("POST", "/user/msgLogin", open = true) { r ->
            val u = user(r.str("phone")) ?: fail("该手机号未注册")
            checkSms(u.phone, r.str("msg"))
            val token = issueToken(u)
            Reply(0, token, "登录成功", token)
        }
        route("POST", "/user/modifyPassword") { r ->
            if (r.str("phone") != r.user.phone) fail("手机号与当前账号不符")
            checkNewPassword(r.str("password"), r.str("zPassword"))
            checkSms(r.user.phone, r.str("msg"))
            r.user.password = r.str("password"); "密码修改成功"
        }
        route("POST", "/user/forgetPasswordModify", open = true) { r ->
            val u = user(r.str("phone")) ?: fail("该手机号未注册")
            val password = r.str("Password").ifEmpty { r.str("password") }
            checkNewPassword(password, r.str("zPassword"))
            checkSms(u.phone, r.str("msg"))
            u.password = password; "密码重置成功"
        }
        route("GET", "/myMenu/myMenuInformation") { r ->
            val u = r.user
            mapOf("totalBalance" to u.totalBalance, "phone" to u.phone, "integral" to u.integral,
                "plate" to (u.plates.find { it.status == 1 }?.plate ?: ""), "userId" to u.id)
        }
        route("GET", "/myMenu/modifyName") { r ->
            val name = r.str("nickName").trim()
            if (name.isEmpty() || name.length > 16) fail("昵称长度应为1-16个字符")
            r.user.nickName = name; "修改成功"
        }
    }

    companion object {
        const val MIN = 60_000L
        const val DAY = 24 * 60 * MIN

        fun minutes(hhmm: String) = hhmm.substringBefore(":").toInt() * 60 + hhmm.substringAfter(":").toInt()
        fun hhmm(min: Int) = "%02d:%02d".format(min / 60, min % 60)
        fun startOfToday(): Long = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        fun todayAt(min: Int) = startOfToday() + min * MIN
        fun minuteOfDay(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }
            .let { it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE) }
        /** Calendar weekday → the app's 1 (Mon) … 7 (Sun). */
        fun weekday(ms: Long) = (Calendar.getInstance().apply { timeInMillis = ms }.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
    }
}
