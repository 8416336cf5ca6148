/*
 * Declares the app's backend HTTP endpoints as a Retrofit interface, covering accounts and
 * sign-in, security questions, catalogue and search, playlists, collections, play history, orders,
 * points and coupons, moments, devices and mesh gateways. Callers get an implementation from
 * RetrofitUtil.obtainApi and subscribe to the returned RxJava Observable; the interface keeps no
 * state of its own. Nearly every response is parsed into a BaseResponse or NewBaseResponse wrapper
 * around a bean. The exceptions are autoSign and pointDetail, which parse the whole body as the
 * bean, and the streaming download, which hands back the raw ResponseBody. Request data travels as
 * query strings, path segments, form fields, multipart parts or one JSON body, as each annotation
 * says.
 */
package com.vellavio.music.net.service

import com.vellavio.music.apk.bean.AppUpdataBean
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.bean.ArtistBean
import com.vellavio.music.bean.ArtlistDetailBean
import com.vellavio.music.bean.AuthRegBean
import com.vellavio.music.bean.ByVipResponse
import com.vellavio.music.bean.CollectAlbum
import com.vellavio.music.bean.HomeBean
import com.vellavio.music.bean.HotSearchBean
import com.vellavio.music.bean.MemberBean
import com.vellavio.music.bean.MenuContentBean
import com.vellavio.music.bean.NewMenuBean
import com.vellavio.music.bean.PlayHistorySongsBean
import com.vellavio.music.bean.PlayListDetailBean
import com.vellavio.music.bean.ProductBean
import com.vellavio.music.bean.SearchCategoryBean
import com.vellavio.music.bean.ShareBean
import com.vellavio.music.bean.ShareMomentBean
import com.vellavio.music.bean.SongBean
import com.vellavio.music.bean.SongInfor
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.bean.SystemMessageDataBean
import com.vellavio.music.bean.VipMemberBean
import com.vellavio.music.chs.mesh_box.bean.SystemDeviceBean
import com.vellavio.music.chs.mesh_box.bean.SystemFirmwareBean
import com.vellavio.music.chs.mesh_box.bean.SystemGatewayBean
import com.vellavio.music.collect.bean.CollectBean
import com.vellavio.music.home.bean.AlpineBean
import com.vellavio.music.home.bean.AutoSignBean
import com.vellavio.music.home.bean.CouponBean
import com.vellavio.music.home.bean.CouponDetail
import com.vellavio.music.home.bean.HomeIndexBean
import com.vellavio.music.home.bean.HomeMusicMultiItemBean
import com.vellavio.music.home.bean.PointBean
import com.vellavio.music.home.bean.PointDetail
import com.vellavio.music.pay.bean.ByListResponseBean
import com.vellavio.music.pyq.bean.PyqItemBean
import com.vellavio.music.pyq.bean.PyqLikeBean
import com.vellavio.music.chs.bean.ADDDSPDeviceBean
import com.vellavio.music.chs.bean.AppUpdataNewBean
import com.vellavio.music.chs.bean.DevicepageBean
import com.vellavio.music.chs.bean.EquipmentSortRequest
import com.vellavio.music.bean.LoginAndUserBean
import com.vellavio.music.qa.bean.QaListBean
import com.vellavio.music.bean.SecurityBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.bean.UpgradeDeviceBean
import com.vellavio.music.bean.UserInfoBean
import com.vellavio.music.bean.UserSecurityBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit generates the implementation at runtime. Each Observable it returns is cold: no request
 * goes out until something subscribes, and each new subscription sends the request again.
 */
interface ServiceApi {

    @FormUrlEncoded
    @POST("/api/v1/userinfo/passwordReset")
    fun resetPwd(@FieldMap map: Map<String, String?>): Observable<NewBaseResponse<Any>>

    @GET("/api/v1/nologin/safeQuestion/list")
    fun getSafeQuestion():Observable<NewBaseResponse<MutableList<SecurityBean>>>
    /**
     * This is the signed-out lookup, keyed by the username query parameter; getUserQuestion below
     * reads the same kind of result from the non-nologin path and takes no argument.
     */
    @GET("/api/v1/nologin/safeQuestion/userQuestion")
    fun getNoLoginUserQuestion(@Query("username") username:String): Observable<NewBaseResponse<UserSecurityBean>>
    @GET("/api/v1/safeQuestion/userQuestion")
    fun getUserQuestion(): Observable<NewBaseResponse<UserSecurityBean>>
    /**
     * login, loginUm, refreshToken and smsSend are parsed into BaseResponse, while the password,
     * register and forget-password calls next to them use NewBaseResponse. The wrapper type has to
     * match what each endpoint actually returns.
     */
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
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root. It reaches the same place as the slashed paths only when the base URL
     * ends at the host.
     */
    @FormUrlEncoded
    @POST("api/v1/equipment/connectLog")
    fun saveConnectLog(@FieldMap map: Map<String, String>): Observable<BaseResponse<Any>>

    @Multipart
    @POST("/api/v1/moment")
    fun postPyq(@Part parts: List<MultipartBody.Part>): Observable<BaseResponse<Any>>

    @POST("/api/v1/report")
    @Multipart
    fun postQa(@Part parts: List<MultipartBody.Part>): Observable<BaseResponse<Any>>

    /**
     * curpage and perpage make up the paging pair used throughout this interface. pointDetail
     * takes them in the reverse order, perpage first, so arguments passed by position must follow
     * each method's own signature.
     */
    @GET("/api/v1/report")
    fun qaList(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<BaseResponse<QaListBean>>

    /**
     * {uuid} is replaced by the argument, URL-encoded by default. The form fields from the map are
     * sent in the same request.
     */
    @FormUrlEncoded
    @POST("/api/v1/report/{uuid}/reply")
    fun qaReply(@Path(value = "uuid") uuid: String, @FieldMap map: Map<String, String>
    ): Observable<BaseResponse<UserInfoBean>>

    /**
     * Like saveConnectLog, this path has no leading slash. All three query values are non-null
     * Strings and are always sent.
     */
    @GET("api/v1/machine/collectionInfo")
    fun getUpgrade(@Query("type") type: String,@Query("langMark") langMark: String,@Query("name") name: String
    ): Observable<BaseResponse<UpgradeDeviceBean>>


    /**
     * The placeholder is named key while the Kotlin parameter is named uuid; only the annotation
     * value decides the binding. The POST carries no body.
     */
    @POST("/api/v1/qrlogin/{key}")
    fun qrLogin(@Path(value = "key") uuid: String): Observable<BaseResponse<Any>>

    @GET("/api/v1/equipment/index2")
    fun minedsp(): Observable<BaseResponse<DevicepageBean>>


    /**
     * This has the same result type as minedsp, but the path is under /api/v1/nologin.
     */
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
     * The six device-type calls come in two sets of three (remove, list, register), one under
     * /equipment and one under /nologin. The remove and register calls return a single TopadBean,
     * and the list calls return an ADDDSPDeviceBean.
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
     * The EquipmentSortRequest is serialized as the JSON request body by the converter configured
     * on the Retrofit instance. equipmentSort sends the same type to a different path.
     */
    @POST("/api/v1/equipment/delUserMacs")
    fun equipmentDel(@Body request: EquipmentSortRequest): Observable<BaseResponse<Any>>

    @POST("/api/v1/equipment/changeUserEquipmentSort")
    fun equipmentSort(@Body request: EquipmentSortRequest): Observable<BaseResponse<Any>>

    // login / account / messages
    @FormUrlEncoded
    @POST("/api/v1/auth/refreshToken")
    fun refreshToken(@FieldMap map: Map<String, String>): Observable<BaseResponse<AuthRegBean>>
    @GET("/api/v1/userinfo/center")
    fun getUserCenter(): Observable<NewBaseResponse<HomeBean>>
    /**
     * The payload is declared as a nullable String, so callers have to handle a missing count.
     */
    @GET("/api/v1/message/unreadCount")
    fun getMsgCount(): Observable<BaseResponse<String?>>
    @GET("/api/v1/message/system")
    fun getSysmsg(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<BaseResponse<SystemMessageDataBean>>
    @GET("/api/v1/vip/member")
    fun getVipMember(): Observable<NewBaseResponse<VipMemberBean>>

    // catalogue / playback
    @GET("/api/v1/music/home")
    fun homeMusic(): Observable<BaseResponse<HomeIndexBean>>
    /**
     * Both the list and its elements are nullable, so the home v2 feed can arrive as null or
     * contain null entries. hisResMusicNew declares neither as nullable.
     */
    @GET("/api/v2/music/home")
    fun homeMusicNew(): Observable<BaseResponse<List<HomeMusicMultiItemBean?>?>>
    @GET("/api/v2/music/hires")
    fun hisResMusicNew(): Observable<BaseResponse<List<HomeMusicMultiItemBean>>>
    /**
     * play_menu_main_more_new and play_menu_more_new have the same parameters and result type and
     * differ only in the path, home/more or hires/more.
     */
    @GET("/api/v2/music/home/more")
    fun play_menu_main_more_new(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("attribute") attribute: String): Observable<NewBaseResponse<MutableList<NewMenuBean>>>
    @GET("/api/v2/music/hires/more")
    fun play_menu_more_new(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("attribute") attribute: String): Observable<NewBaseResponse<MutableList<NewMenuBean>>>
    @GET("/api/v1/search/category/list")
    fun searchCategory(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("uuid") uuid: String): Observable<NewBaseResponse<MutableList<NewMenuBean>>>
    @GET("/api/v1/search/category")
    fun typeSearch(): Observable<NewBaseResponse<List<SearchCategoryBean>>>
    @GET("/api/v1/search/hot")
    fun hotSearch(): Observable<BaseResponse<List<HotSearchBean>>>
    /**
     * The three keyword searches hit the same URL with the same parameters and differ only in the
     * bean type the response is parsed into. The type query value must ask for the kind of item
     * the chosen method expects, or parsing will not fit.
     */
    @GET("/api/v1/search/keyword")
    fun keywordSearchAlbum(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("keyword") keyword: String, @Query("type") type: String): Observable<NewBaseResponse<List<CollectAlbum>>>
    @GET("/api/v1/search/keyword")
    fun keywordSearchArtist(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("keyword") keyword: String, @Query("type") type: String): Observable<NewBaseResponse<List<ArtistBean>>>
    @GET("/api/v1/search/keyword")
    fun keywordSearchPlaylist(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("keyword") keyword: String, @Query("type") type: String): Observable<NewBaseResponse<List<SongsBean>>>
    /**
     * The source and sourceId pair identifies a song across detail, info, play URL, album and
     * playlist lookups. Each call takes that pair, not a uuid.
     */
    @GET("/api/v1/song/detail")
    fun songDetail(@Query("source") source: String, @Query("sourceId") sourceId: String): Observable<BaseResponse<SongsBean>>
    @GET("/api/v1/song/info")
    fun getSongInfor(@Query("source") source: String, @Query("sourceId") sourceId: String): Observable<NewBaseResponse<SongInfor>>
    @GET("/api/v1/song/playurl")
    fun getNewSongPlayurl(@Query("source") source: String, @Query("sourceId") sourceId: String): Observable<NewBaseResponse<SongBean>>
    /**
     * The payload is a String, not a file; getSongDownload returns it wrapped in BaseResponse.
     */
    @GET("/api/v1/song/{uuid}/download")
    fun getSongDownload(@Path("uuid") uuid: String): Observable<BaseResponse<String>>
    @Streaming
    @GET
    fun downLoadFileByUrlSync(@Url url: String): Observable<ResponseBody>
    @FormUrlEncoded
    @POST("/api/v1/song/playTime")
    fun playTime(@FieldMap map: Map<String, String>): Observable<BaseResponse<Any>>
    @GET("/api/v1/album/detail")
    fun NewalbumDetail(@Query("source") source: String, @Query("sourceId") sourceId: String): Observable<NewBaseResponse<MenuContentBean.DataBean>>
    @GET("/api/v1/artist/{uuid}")
    fun NewartistDetail(@Path("uuid") uuid: String): Observable<NewBaseResponse<ArtlistDetailBean>>
    /**
     * NewplayListDetail looks a playlist up by source and sourceId, while playListDetail below
     * looks up a user playlist by uuid in the path. Both parse into PlayListDetailBean.
     */
    @GET("/api/v1/playlist/detail")
    fun NewplayListDetail(@Query("source") source: String, @Query("sourceId") sourceId: String): Observable<BaseResponse<PlayListDetailBean>>
    @GET("/api/v1/share")
    fun shareInfo(@Query("type") type: String, @Query("source") source: String, @Query("sourceId") sourceId: String, @Query("uuid") uuid: String): Observable<NewBaseResponse<ShareBean>>
    @GET("/api/v1/share/moment")
    fun shareMomentContent(@Query("type") type: String, @Query("uuid") uuid: String): Observable<NewBaseResponse<ShareMomentBean>>
    @GET("/api/v1/alpine")
    fun alpine(): Observable<BaseResponse<AlpineBean>>

    // playlists / collections / history
    @GET("/api/v1/playlist/square")
    fun playlistSquare(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<NewBaseResponse<MutableList<AlbumsBean>>>
    @GET("/api/v1/myPlaylist/{uuid}")
    fun playListDetail(@Path("uuid") uuid: String): Observable<BaseResponse<PlayListDetailBean>>
    @FormUrlEncoded
    @POST("/api/v1/myPlaylist")
    fun createMyPlaylist(@FieldMap map: Map<String, String>): Observable<BaseResponse<AlbumsBean>>
    @FormUrlEncoded
    @POST("/api/v1/myPlaylist/edit")
    fun editPlaylist(@FieldMap map: Map<String, String>): Observable<BaseResponse<Any>>
    @POST("/api/v1/myPlaylist/{uuid}/delete")
    fun deleteMyPlaylist(@Path("uuid") uuid: String): Observable<BaseResponse<Any>>
    @FormUrlEncoded
    @POST("/api/v1/myPlaylist/{uuid}/songs")
    fun addMyPlaylistSong(@Path("uuid") uuid: String, @Field("source") source: String, @Field("sourceId") sourceId: String): Observable<BaseResponse<Any>>
    @FormUrlEncoded
    @POST("/api/v1/myPlaylist/{uuid}/songs/delete")
    fun deleteMyPlaylistSong(@Path("uuid") uuid: String, @Field("source") source: String, @Field("sourceId") sourceId: String): Observable<BaseResponse<Any>>
    /**
     * The v2 collect calls take a free-form FieldMap, while the v1 collect and cancelCollect calls
     * below send exactly type, source and sourceId. All four may return a null CollectBean
     * payload.
     */
    @FormUrlEncoded
    @POST("/api/v2/collect")
    fun Newcollect(@FieldMap map: Map<String, String>): Observable<BaseResponse<CollectBean?>>
    @FormUrlEncoded
    @POST("/api/v2/collect/cancel")
    fun NewcancelCollect(@FieldMap map: Map<String, String>): Observable<BaseResponse<CollectBean?>>
    @FormUrlEncoded
    @POST("/api/v1/collect")
    fun collect(@Field("type") type: String, @Field("source") source: String, @Field("sourceId") sourceId: String): Observable<BaseResponse<CollectBean?>>
    @FormUrlEncoded
    @POST("/api/v1/collect/cancel")
    fun cancelCollect(@Field("type") type: String, @Field("source") source: String, @Field("sourceId") sourceId: String): Observable<BaseResponse<CollectBean?>>
    @GET("/api/v2/collect/song")
    fun getNewCollectByType(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<NewBaseResponse<List<SongsBean>>>
    @GET("/api/v2/collect/playlist")
    fun getNewCollectByPlay(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<NewBaseResponse<List<SongsBean>>>
    @GET("/api/v2/collect/album")
    fun getNewCollectByAlbum(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<NewBaseResponse<List<CollectAlbum>>>
    /**
     * getNewPlayHistorySongs and getNewPlayHistoryAlbum share one URL; the type query value has to
     * match the list element type of the method called.
     */
    @GET("/api/v2/playHistory")
    fun getNewPlayHistorySongs(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("type") type: String): Observable<NewBaseResponse<List<SongsBean>>>
    @GET("/api/v2/playHistory")
    fun getNewPlayHistoryAlbum(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("type") type: String): Observable<NewBaseResponse<List<CollectAlbum>>>
    @FormUrlEncoded
    @POST("/api/v2/playHistory/delete")
    fun deletePlaySongs(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<Any>>
    @GET("/api/v1/playHistory")
    fun getPlayHistorySongs(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<BaseResponse<PlayHistorySongsBean>>

    // VIP / pay
    @FormUrlEncoded
    @POST("/api/v1/order/vip")
    fun byVip(@FieldMap map: Map<String, String>): Observable<BaseResponse<ByVipResponse>>
    @FormUrlEncoded
    @POST("/api/v1/order/song")
    fun bySong(@FieldMap map: Map<String, String>): Observable<BaseResponse<ByVipResponse>>
    @GET("/api/v1/order")
    fun orderList(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int, @Query("type") type: String): Observable<BaseResponse<ByListResponseBean>>

    // points / coupons
    @POST("/api/v1/points/sign")
    fun autoSign(): Observable<AutoSignBean>
    @GET("/api/v1/points")
    fun pointData(): Observable<NewBaseResponse<PointBean>>
    @GET("/api/v1/points/log")
    fun pointDetail(@Query("type") type: String, @Query("perpage") perpage: Int, @Query("curpage") curpage: Int): Observable<PointDetail>
    /**
     * Here the type filter is an Int, while the type parameters of the other methods are Strings.
     */
    @GET("/api/v2/coupons/mine")
    fun getUserCoupon(@Query("type") type: Int, @Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<NewBaseResponse<List<CouponBean>>>
    @GET("/api/v2/coupons/{uuid}")
    fun getCouponDetail(@Path("uuid") uuid: String): Observable<NewBaseResponse<CouponDetail>>
    @FormUrlEncoded
    @POST("/api/v2/coupons/use")
    fun userCoupon(@FieldMap map: Map<String, String>): Observable<BaseResponse<Any>>

    // moments
    @GET("/api/v1/moment")
    fun getNewPyq(@Query("curpage") curpage: Int, @Query("perpage") perpage: Int): Observable<NewBaseResponse<List<PyqItemBean>?>>
    @GET("/api/v1/moment/{uuid}")
    fun getCom(@Path("uuid") uuid: String): Observable<NewBaseResponse<MemberBean>>
    /**
     * Liking is a POST with no body; the moment is named only by the uuid in the path.
     */
    @POST("/api/v1/moment/{uuid}/like")
    fun pyqLike(@Path("uuid") uuid: String): Observable<BaseResponse<PyqLikeBean>>
    @FormUrlEncoded
    @POST("/api/v1/moment/comment")
    fun addCom(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<Any>>

    // user devices
    @GET("api/v1/equipment/langList")
    fun getDevices(): Observable<BaseResponse<List<ProductBean>>>
    @FormUrlEncoded
    @POST("/api/v1/devices")
    fun postDevices(@FieldMap map: Map<String, String>): Observable<BaseResponse<UserInfoBean>>
    @POST("/api/v1/devices/{uuid}/delete")
    fun delDevices(@Path("uuid") uuid: String): Observable<BaseResponse<UserInfoBean>>

    // mesh (all NewBaseResponse; mesh_box.bean)
    @GET("/api/v1/mesh/devices")
    fun getMeshDeviceList(@Query("lang") lang: String): Observable<NewBaseResponse<List<SystemDeviceBean>>>
    @GET("/api/v1/mesh/gateway/{gatewayId}")
    fun getMeshGatewayDetail(@Path("gatewayId") gatewayId: String): Observable<NewBaseResponse<SystemGatewayBean>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/password")
    fun postMeshPassword(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<String>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/detail")
    fun postMeshGatewayDetail(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<String>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/detail/delete")
    fun deleteMeshGatewayDetail(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<String>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/info")
    fun postMeshGatewayInfo(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<String>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/member")
    fun postMeshGatewayFamilyAdd(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<SystemGatewayBean.FamilyBean>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/member/nickname")
    fun postMeshGatewayFamilyNaming(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<String>>
    @FormUrlEncoded
    @POST("/api/v1/mesh/gateway/member/delete")
    fun postMeshGatewayFamilyDelete(@FieldMap map: Map<String, String>): Observable<NewBaseResponse<String>>
    @GET("/api/v1/mesh/firmware")
    fun getMeshFirmwareInfo(@Query("type") type: String, @Query("lang") lang: String): Observable<NewBaseResponse<SystemFirmwareBean>>

    // app update
    @GET("/api/v1/appVersion/android")
    fun getNewApk(): Observable<BaseResponse<AppUpdataBean>>
}
