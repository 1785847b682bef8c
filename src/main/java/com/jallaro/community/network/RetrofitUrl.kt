/*
 * Declares the app's HTTP endpoints for Retrofit to implement: password and SMS login,
 * registration and password changes, the user menu, coupons, wallet, vehicle plates, parking
 * history, publishing and managing parking spaces, lock control, payments, refunds and orders.
 * Each method returns an RxJava Observable of BaseResponse, the wrapper that
 * ResponseTransformer.handleResult and UserObServer consume. The type argument is the payload the
 * converter decodes into data. All paths begin with a slash, so Retrofit resolves them against the
 * host root of the base URL, and any path segment in that base URL is dropped.
 */
package com.jallaro.community.network

import com.jallaro.community.entity.CouponsInfo
import com.jallaro.community.entity.MyWalletInfo
import com.jallaro.community.entity.OrderEntity
import com.jallaro.community.entity.TakeCouponsInfo
import com.jallaro.community.entity.requestentity.AddVehiclePlateReq
import com.jallaro.community.entity.requestentity.ApplyPublishReq
import com.jallaro.community.entity.requestentity.BusinessImportReq
import com.jallaro.community.entity.requestentity.CreateOrderRequest
import com.jallaro.community.entity.requestentity.ForgetPasswordReq
import com.jallaro.community.entity.requestentity.IDRequest
import com.jallaro.community.entity.requestentity.ModifyPasswordReq
import com.jallaro.community.entity.requestentity.OrderContractReq
import com.jallaro.community.entity.requestentity.ParkOpenCloseReq
import com.jallaro.community.entity.requestentity.ParkOpenTimeAndDateReq
import com.jallaro.community.entity.requestentity.QueryNearPoiIdReq
import com.jallaro.community.entity.requestentity.SMSRegisterReq
import com.jallaro.community.entity.requestentity.ScanOrderReq
import com.jallaro.community.entity.requestentity.VCodeLoginReq
import com.jallaro.community.entity.requestentity.WXCreateOrderRequest
import com.jallaro.community.entity.requestentity.WXScanOrderReq
import com.jallaro.community.entity.responseentity.BaseResponse
import com.jallaro.community.entity.responseentity.CouponDetailInfo
import com.jallaro.community.entity.responseentity.CreateOrderInfo
import com.jallaro.community.entity.responseentity.CustomPoi
import com.jallaro.community.entity.responseentity.LockData
import com.jallaro.community.entity.responseentity.MyMenuInfo
import com.jallaro.community.entity.responseentity.MyParkManage
import com.jallaro.community.entity.responseentity.MyPublishInfo
import com.jallaro.community.entity.responseentity.ParkDetailInfo
import com.jallaro.community.entity.responseentity.ParkHistoryEntity
import com.jallaro.community.entity.responseentity.ParkOpenCloseInfo
import com.jallaro.community.entity.responseentity.ParkTimeInfo
import com.jallaro.community.entity.responseentity.PayOrderInfo
import com.jallaro.community.entity.responseentity.SelectPlateAllData
import com.jallaro.community.entity.responseentity.WeChatPayInfo
import com.jallaro.community.entity.responseentity.WxCreateOrderInfo
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface RetrofitUrl {

    //用户登录，输入框输入密码登录
    @FormUrlEncoded
    @POST("/login")
    fun accountPasswordLogin(
        @Field("username") username: String,
        @Field("password") password: String
    ): Observable<BaseResponse<String>>

    //用户短信登录
    @POST("/user/msgLogin")
    fun messageLogin(@Body vCodeLoginReq: VCodeLoginReq): Observable<BaseResponse<String>>

    //用户短信验证码注册
    @POST("/user/userRegister")
    fun messageRegister(@Body smsRegisterReq: SMSRegisterReq): Observable<BaseResponse<String>>

    //登录注册短信验证码
    @GET("/sendMsg")
    fun getLoginRegisterVCode(
        @Query("phone") phone: String,
        @Query("msgType") msgType: String
    ): Observable<BaseResponse<String>>

    //修改密码短信验证码
    @GET("/sendMsgPassword")
    fun getChangePasswordVCode(@Query("phone") phone: String): Observable<BaseResponse<String>>

    //修改密码
    @POST("/user/modifyPassword")
    fun modifyPassword(@Body modifyPasswordReq: ModifyPasswordReq): Observable<BaseResponse<String>>

    //忘记密码修改
    @POST("/user/forgetPasswordModify")
    fun forgetPassword(@Body forgetPasswordReq: ForgetPasswordReq): Observable<BaseResponse<String>>


    //    ===================我的=======================
    //我的菜单信息
    @GET("/myMenu/myMenuInformation")
    fun getMyMenuInfo(): Observable<BaseResponse<MyMenuInfo>>

    //修改昵称
    @GET("/myMenu/modifyName")
    fun modifyNickName(@Query("nickName") nickName: String): Observable<BaseResponse<String>>


    //    ===================优惠券=======================
    //查询优惠券列表
    @GET("/coupon/listUserCoupon")
    fun queryMyCoupons(): Observable<BaseResponse<ArrayList<CouponsInfo>>>

    //查询优惠券详情
    @GET("/coupon/getCouponUserById")
    fun couponsDetail(@Query("couponId") id: String): Observable<BaseResponse<CouponDetailInfo>>

    //查询商家优惠券列表
    @GET("/coupon/leadCoupon")
    fun queryShopCoupons(): Observable<BaseResponse<ArrayList<TakeCouponsInfo>>>

    //领取优惠券
    @GET("/coupon/receiveCoupon")
    fun takeCoupons(@Query("couponId") id: String): Observable<BaseResponse<String>>

    //使用优惠券
    @GET("/coupon/useCoupon")
    fun useCoupons(@Query("id") id: String): Observable<BaseResponse<String>>


    //    ===================钱包=======================
    //钱包信息查询
    @GET("/wallet/getWallet")
    fun queryMyWalletInfo(): Observable<BaseResponse<MyWalletInfo>>


    //    ===================车牌=======================
    //获取用户车牌
    @GET("/myMenu/selectPlateAll")
    fun selectAllPlate(): Observable<BaseResponse<java.util.ArrayList<SelectPlateAllData>>>

    //新增车牌
    @POST("/myMenu/addVehiclePlate")
    fun addCarPlate(@Body addVehiclePlateReq: AddVehiclePlateReq): Observable<BaseResponse<String>>

    //删除车牌
    @POST("/myMenu/deletePlate")
    fun deletePlate(@Body idRequest: IDRequest): Observable<BaseResponse<String>>

    //设置默认车牌
    @POST("/myMenu/setPlateDevault")
    fun setPlateDefault(@Body idRequest: IDRequest): Observable<BaseResponse<String>>

    //    ===================停车记录=======================
    //查询停车历史记录
    @GET("/order/userQueryOrder")
    fun queryHistoryOrder(): Observable<BaseResponse<MutableList<ParkHistoryEntity>>>

    //订单删除
    @GET("/order/orderDelete")
    fun deleteParkHistory(@Query("orderId") orderId: String): Observable<BaseResponse<String>>

    //    ===================发布车位=======================
    //获取发布历史
    @GET("/release/checkplace")
    fun getMyPublish(): Observable<BaseResponse<java.util.ArrayList<MyPublishInfo>>>

    //获取车场第一条信息
    @POST("/release/listEstateDimension")
    fun queryNearPoiId(@Body queryNearPoiIdReq: QueryNearPoiIdReq): Observable<BaseResponse<CustomPoi?>>

    //申请车位发布
    @POST("/release/applicationsplace")
    fun publishMyPark(@Body applyPublishReq: ApplyPublishReq): Observable<BaseResponse<String>>

    //取消车位发布
    @POST("/release/cancelplace")
    fun cancelPublishApply(@Body idRequest: IDRequest): Observable<BaseResponse<String>>

    //删除车位发布
    @POST("/release/placeDelete")
    fun deletePublishApply(@Body idRequest: IDRequest): Observable<BaseResponse<String>>

    //获取发布车位详情
    @GET("/release/userQueryDetails")
    fun getParkDetail(@Query("estateId") estateId: String): Observable<BaseResponse<ParkDetailInfo>>

    //    ===================我发布的车位=======================
    //获取我发布的车位信息
    @GET("/parking/myParking")
    fun getMyParkInfo(): Observable<BaseResponse<List<MyParkManage>>>

    //停车场开闭门谈起
    @POST("/parking/modifyOpenState")
    fun openCloseMyPark(@Body parkOpenCloseReq: ParkOpenCloseReq): Observable<BaseResponse<ParkOpenCloseInfo>>

    //获取开闭门时间
    @GET("/parking/parkingDate")
    fun getParkOpenCloseTime(@Query("placeId") placeId: String): Observable<BaseResponse<ParkTimeInfo>>

    //修改开闭门时间
    @POST("/parking/parkingTimeModify")
    fun editMyParkOpenTime(@Body parkOpenTimeAndDateReq: ParkOpenTimeAndDateReq): Observable<BaseResponse<String>>

    //扫码开锁
    @GET("/manageLock/unlock")
    fun downMyParkLock(@Query("lockerId") lockerId: String): Observable<BaseResponse<String>>

    //注册企业账户
    @POST("/enterprise/addEnterprise")
    fun businessImport(@Body businessImportReq: BusinessImportReq): Observable<BaseResponse<String>>

    /**
     * 支付宝支付提货
     */
    @GET("/alipay/dopay")
    fun aliPay(
        @Query("orderId") orderId: String,
        @Query("type") type: String = "sdk"
    ): Observable<BaseResponse<String>>


    /**
     * 微信支付提货
     */
    @GET("/wxpay/dopay")
    fun weChatPay(
        @Query("orderId") orderId: String
    ): Observable<BaseResponse<WeChatPayInfo>>

    /**
     * Sends the same CreateOrderRequest body as createOrder and gets back the same CreateOrderInfo
     * type, but posts it to the Alipay freeze path. scanAliPayFreeze follows the same pattern for
     * orders built from a ScanOrderReq.
     */
    @POST("/alipay/aliPayFreeze")
    fun aliPayFreeze(
        @Body createOrderRequest: CreateOrderRequest
    ): Observable<BaseResponse<CreateOrderInfo>>

    /**
     * WeChat counterpart of aliPayFreeze, with its own request and result types,
     * WXCreateOrderRequest and WxCreateOrderInfo. scanWxPayFreeze mirrors it for scanned orders
     * through WXScanOrderReq.
     */
    @POST("/wxpay/WXToFreeze")
    fun wxPayFreeze(
        @Body createOrderRequest: WXCreateOrderRequest
    ): Observable<BaseResponse<WxCreateOrderInfo>>

    /**
     * 释放车位
     */
    @GET("/order/carLock")
    fun downParkLock(
        @Query("orderId") orderId: String,
        @Query("lockerIds") lockId: String
    ): Observable<BaseResponse<String>>

    /**
     * 查询订单账单
     */
    @GET("/order/orderBill")
    fun queryPayOrder(
        @Query("orderId") orderId: String
    ): Observable<BaseResponse<PayOrderInfo>>

    /**
     * 创建订单，行车场景否上报订单
     */
    @POST("/order/createOrder")
    fun createOrder(@Body createOrderRequest: CreateOrderRequest): Observable<BaseResponse<CreateOrderInfo>>

    /**
     * 微信退款
     */
    @GET("/refund/gitRefund")
    fun queryRefundInfo(@Query("orderId") orderId: String): Observable<BaseResponse<String>>

    /**
     * 退款
     */
    @Multipart
    @POST("/alipay/applyRefund")
    fun applyRefund(
        @Part("orderId") orderId: String,
        @Part("reason") reason: String,
        @PartMap files: HashMap<String, RequestBody>
    ): Observable<BaseResponse<String>>

    /**
     * 查询离场订单
     */
    @GET("/order/orederIdQuery")
    fun queryOrderById(
        @Query("orderId") orderId: String
    ): Observable<BaseResponse<OrderEntity>>

    /**
     * 查询进行中的订单
     */
    @GET("/order/orderQuery")
    fun queryActiveOrder(): Observable<BaseResponse<OrderEntity>>

    /**
     * 查询进行中的锁信息
     */
    @GET("/parking/lockDate")
    fun queryLockData(
        @Query("lockId") lockId: String
    ): Observable<BaseResponse<LockData?>>

    /**
     * 取消车辆离场
     */
    @GET("/order/cancelPaking")
    fun cancelParkOrder(
        @Query("orderId") orderId: String
    ): Observable<BaseResponse<String>>

    /**
     * 扫码订单
     */
    @POST("/order/scanOrder")
    fun scanOrder(@Body scanOrderReq: ScanOrderReq): Observable<BaseResponse<CreateOrderInfo>>

    /**
     * 扫码订单
     */
    @POST("/alipay/scanOrderToFreeze")
    fun scanAliPayFreeze(@Body scanOrderReq: ScanOrderReq): Observable<BaseResponse<CreateOrderInfo>>

    /**
     * 微信扫码订单
     */
    @POST("/wxpay/WXOrderToFreeze")
    fun scanWxPayFreeze(@Body wxScanOrderReq: WXScanOrderReq): Observable<BaseResponse<WxCreateOrderInfo>>

    /**
     * 订单续租
     */
    @POST("/order/continuationModify")
    fun orderContract(@Body orderContractReq: OrderContractReq): Observable<BaseResponse<String>>

    /**
     * 订单结算，生成账单（免费订单返回code 15）
     */
    @GET("/order/createPayOrder")
    fun createPayOrder(@Query("orderId") orderId: String): Observable<BaseResponse<PayOrderInfo>>
}
