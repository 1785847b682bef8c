/*
 * In-memory records of the backend stand-in (see BackendServer.kt).
 */
package stubs.server

class User(val id: Int, val phone: String, var password: String, val createDate: Long) {
    var nickName = ""
    var integral = 0
    var balance = 0f          // recharged money
    var profitBalance = 0f    // earnings from the user's own spaces
    var totalBalance = 0f     // all earnings so far
    val plates = mutableListOf<Plate>()
    val coupons = mutableListOf<UserCoupon>()
}

class Plate(val id: Int, val userId: Int, val plate: String, var status: Int, val newEnergy: Int)

class ShopCoupon(val couponId: String, val type: Int, val withAmount: Float, val usedAmount: Float,
                 val stoName: String, val stoAddr: String, val stoPhone: String, val merchants: String,
                 val validStartTime: Long, val validEndTime: Long)

/** A coupon a user received; one per shop coupon, so its id is the shop coupon's id. */
class UserCoupon(val coupon: ShopCoupon, var state: Int, val couponNumber: String) {
    val id get() = coupon.couponId
}

/** A car park: a place of type 150900 of places.json, with its price plan (times in minutes of day). */
class CarPark(val id: String, val name: String, val address: String, val city: String, val district: String,
              val latitude: Double, val longitude: Double, val cost: Float, val expenseType: Int,
              val open: Int, val close: Int)

/** One parking space with its lock, rented out by its owner. */
class Space(val placeId: String, val park: CarPark, val ownerId: Int, val placeNumbering: String, val lockerIds: String) {
    var billingRules = park.cost
    var expenseType = park.expenseType
    var open = park.open
    var close = park.close
    var rentalCycle = mutableListOf(1, 2, 3, 4, 5, 6, 7)
    var openState = 0   // 0 open, 1 closed
    var placeRent = 0f  // income so far
}

/** releaseState: 0 passed, 1 submitted, 2 rejected, 3 cancelled. */
class Application(val id: Int, val userId: Int, val contactsName: String, val phone: String, val street: String,
                  val communityName: String, val mapData: String, val createDate: Long) {
    var releaseState = 1
    var remarks = ""
    var placeNumbering = ""
    var deleted = false
}

/**
 * state: -1 waiting for its deposit, 0 completed, 1 reserved, 2 car in, 3 billed (not paid),
 * 4 cancelled, 5 over time (billed, not paid).
 */
class Order(val orderId: String, val userId: Int, val space: Space, val plate: String,
            var beginTime: Long, var endTime: Long, var state: Int, val createDate: Long) {
    val orderNumbering = "P$orderId"
    val billingRules = space.billingRules   // price plan when booked
    val expenseType = space.expenseType
    var deposit = 0f
    var addDate = 0L          // arrival (lock lowered)
    var settlementDate = 0L
    var orderWhen = 0         // minutes parked
    var timeout = 0           // minutes past endTime
    var cost = 0f
    var timeoutCost = 0f
    var total = 0f
    var payChannel = ""
    var payDate = 0L
    var deleted = false
}

/** Pay data handed to the app for Alipay/WeChat; kind "freeze" (deposit) or "bill". */
class Payment(val payId: String, val orderId: String, val channel: String, val kind: String, val amount: Float, val created: Long) {
    var paid = false
}

class LockCommand(val lockerId: String, val orderId: String?, val userId: Int, val time: Long)

class Refund(val orderId: String, val userId: Int, val reason: String, val photos: List<ByteArray>, val time: Long) {
    var state = "退款审核中"
}
