package com.vellavio.music.net.service

import com.vellavio.music.chs.bean.ADDDSPDeviceBean
import com.vellavio.music.chs.bean.AppUpdataNewBean
import com.vellavio.music.chs.bean.DevicepageBean
import com.vellavio.music.chs.bean.EquipmentSortRequest
import com.vellavio.music.chs.bean.LoginAndUserBean
import com.vellavio.music.chs.bean.QaListBean
import com.vellavio.music.chs.bean.SecurityBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.bean.UpgradeDeviceBean
import com.vellavio.music.chs.bean.UserInfoBean
import com.vellavio.music.chs.bean.UserSecurityBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each call returns a cold Observable: no request is sent until it is subscribed. Endpoints answer
 * with either BaseResponse or NewBaseResponse, and callers must read the envelope each method
 * declares.
 */
interface ServiceApi {

    @FormUrlEncoded
    @POST("/api/v1/userinfo/passwordReset")
    fun resetPwd(@FieldMap map: Map<String, String?>): Observable<NewBaseResponse<Any>>

    /**
     * The /nologin/ routes below have logged-in twins of the same shape. This one takes the
     * username explicitly, while getUserQuestion takes no argument.
     */
    @GET("/api/v1/nologin/safeQuestion/list")
    fun getSafeQuestion():Observable<NewBaseResponse<MutableList<SecurityBean>>>
    @GET("/api/v1/nologin/safeQuestion/userQuestion")
    fun getNoLoginUserQuestion(@Query("username") username:String): Observable<NewBaseResponse<UserSecurityBean>>
    @GET("/api/v1/safeQuestion/userQuestion")
    fun getUserQuestion(): Observable<NewBaseResponse<UserSecurityBean>>
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    fun login(@FieldMap map: Map<String, String?>):Observable<BaseResponse<LoginAndUserBean>>
    @FormUrlEncoded
    @POST("/api/v1/auth/login/token")
    fun loginUm(@FieldMap map: Map<String, String?>):Observable<BaseResponse<LoginAndUserBean>>
    @FormUrlEncoded
    @POST("/api/v1/auth/login/forgetPass")
    fun forgetPwd(@FieldMap map: Map<String, String?>):Observable<NewBaseResponse<Any>>
    @FormUrlEncoded
    @POST("/api/v1/auth/login/account")
    fun loginPwd(@FieldMap map: Map<String, String?>):Observable<NewBaseResponse<LoginAndUserBean>>
    @FormUrlEncoded
    @POST("/api/v1/auth/registerAccount")
    fun registerAccount(@FieldMap map: Map<String, String?>):Observable<NewBaseResponse<LoginAndUserBean>>
    @FormUrlEncoded
    @POST("/api/v1/auth/registerUsername")
    fun registerUsername(@FieldMap map: Map<String, String?>):Observable<NewBaseResponse<LoginAndUserBean>>

    @FormUrlEncoded
    @POST("/api/v1/sms/send")
    fun smsSend(@FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("/api/v1/activity/sendvip")
    fun getScanCode(@FieldMap map: Map<String, String?>): Observable<BaseResponse<Any>>

    /**
     * Without a leading slash this path resolves against the base URL's path. The "/api/..."
     * routes replace that path, so the two forms differ whenever the base URL has a path segment.
     */
    @FormUrlEncoded
    @POST("api/v1/equipment/connectLog")
    fun saveConnectLog(@FieldMap map: Map<String, String>): Observable<BaseResponse<Any>>

    @Multipart
    @POST("/api/v1/moment")
    fun postPyq(@Part parts: List<MultipartBody.Part>): Observable<BaseResponse<Any>>

    /**
     * Annotation order does not matter to Retrofit; this is the same multipart form as postPyq.
     */
    @POST("/api/v1/report")
    @Multipart
    fun postQa(@Part parts: List<MultipartBody.Part>): Observable<BaseResponse<Any>>

    /**
     * Both paging values go out as query parameters, for example curpage=1&perpage=20.
     */
    @GET("/api/v1/report")
    fun qaList(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<BaseResponse<QaListBean>>

    @FormUrlEncoded
    @POST("/api/v1/report/{uuid}/reply")
    fun qaReply(@Path(value = "uuid") uuid: String, @FieldMap map: Map<String, String>
    ): Observable<BaseResponse<UserInfoBean>>

    @GET("api/v1/machine/collectionInfo")
    fun getUpgrade(@Query("type") type: String,@Query("langMark") langMark: String,@Query("name") name: String
    ): Observable<BaseResponse<UpgradeDeviceBean>>


    /**
     * The annotation name "key" must match {key} in the path; the Kotlin parameter name is
     * irrelevant. No body is sent.
     */
    @POST("/api/v1/qrlogin/{key}")
    fun qrLogin(@Path(value = "key") uuid: String): Observable<BaseResponse<Any>>

    @GET("/api/v1/equipment/index2")
    fun minedsp(): Observable<BaseResponse<DevicepageBean>>


    @GET("/api/v1/nologin/index2")
    fun nominedsp(): Observable<BaseResponse<DevicepageBean>>

    @GET("/api/v1/appVersion")
    fun getApkVersion(): Observable<BaseResponse<AppUpdataNewBean>>

    @POST("/api/v1/userinfo/logout")
    fun logout():Observable<NewBaseResponse<Any>>
    @GET("/api/v1/userinfo/mine")
    fun getUserInfoMine(): Observable<BaseResponse<UserInfoBean>>
    @Multipart
    @POST("/api/v1/userinfo/avatar")
    fun upUserInfoAvatar(@Part file: MultipartBody.Part): Observable<BaseResponse<UserInfoBean>>

    @FormUrlEncoded
    @POST("/api/v1/userinfo/mine")
    fun upUserInfoMine(@FieldMap map: Map<String,String>): Observable<BaseResponse<UserInfoBean>>



    @GET("/api/v1/nologin/getappinfo/{uuid}")
    fun GET_INFO(@Path(value = "uuid") uuid: String): Observable<BaseResponse<MutableList<TopadBean>>>

    /**
     * Each equipment route has a /nologin/ twin with identical parameter and response types, so
     * choosing the path is up to the caller.
     */
    @FormUrlEncoded
    @POST("/api/v1/equipment/removemacused")
    fun DelDSPType(@FieldMap map: Map<String, String>): Observable<BaseResponse<TopadBean>>
    @GET("/api/v1/equipment/getallmaclist")
    fun getDSPType(): Observable<BaseResponse<ADDDSPDeviceBean>>

    @FormUrlEncoded
    @POST("/api/v1/equipment/regmacused")
    fun addDSPType(@FieldMap map: Map<String, String>): Observable<BaseResponse<TopadBean>>
    @FormUrlEncoded
    @POST("/api/v1/nologin/removemacused")
    fun noDelDSPType(@FieldMap map: Map<String, String>): Observable<BaseResponse<TopadBean>>
    @GET("/api/v1/nologin/getallmaclist")
    fun nogetDSPType(): Observable<BaseResponse<ADDDSPDeviceBean>>
    @FormUrlEncoded
    @POST("/api/v1/nologin/regmacused")
    fun noaddDSPType(@FieldMap map: Map<String, String>): Observable<BaseResponse<TopadBean>>

    @FormUrlEncoded
    @POST("/api/v2/coupons/receiveByScanQrcode")
    fun NEW_SCAN(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<Any>>

    @FormUrlEncoded
    @POST("/api/v1/userinfo/bindUsername")
    fun bindUsername(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<LoginAndUserBean>>

    @FormUrlEncoded
    @POST("/api/v1/userinfo/changeEmail")
    fun changeEmail(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<LoginAndUserBean>>

    @FormUrlEncoded
    @POST("/api/v1/userinfo/changeMobile")
    fun changeMobile(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<LoginAndUserBean>>

    /**
     * The request is serialized as the body by the Retrofit converter, not form-encoded;
     * equipmentSort uses the same request type.
     */
    @POST("/api/v1/equipment/delUserMacs")
    fun equipmentDel(@Body request: EquipmentSortRequest): Observable<BaseResponse<Any>>

    @POST("/api/v1/equipment/changeUserEquipmentSort")
    fun equipmentSort(@Body request: EquipmentSortRequest): Observable<BaseResponse<Any>>
}
