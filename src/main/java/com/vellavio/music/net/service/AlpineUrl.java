/*
 * Holds the server base address and the relative paths meant to be resolved against it, all as
 * static strings. RetrofitUtil builds its Retrofit instance on baseUrl. The login-free variants
 * sit under api/v1/nologin and mirror the equipment endpoints used after login. Only shopMallUrl
 * and isDebug are non-final, so only they can be reassigned at runtime.
 */
package com.vellavio.music.net.service;

/**
 * <p>
 * 描述：请求地址
 */
public class AlpineUrl {
    public static final boolean IS_PRODUCT = true;
    public static String isDebug = "0";
    public static String shopMallUrl = "https://mall.sample-vendor.example/";
    /**
     * Must keep its trailing slash, because Retrofit.Builder.baseUrl rejects a base URL whose path
     * does not end in one. RetrofitUtil reads it once, when it builds its Retrofit instance.
     */
    public static final String baseUrl = "https://api.sample-vendor.example/";

    public static final String BASE_TYPE_DEVICE = "8765feca-ed9d-11ee-aa8c-52540014e899";

    /**
     * The only path here on the v2 API; every other path is under v1.
     */
    public static final String NEW_SCAN = "/api/v2/coupons/receiveByScanQrcode";//二维码兑换优惠券

    /**登录注册*/
    public static final String QR_LOGIN = "/api/v1/qrlogin/{key}";//用二维码快速登陆
    public static final String AUTH_LOGIN = "/api/v1/auth/login";//魔术登陆token验证code
    public static final String AUTH_LOGIN_UM = "/api/v1/auth/login/token";//通过友盟验证码获取token绑定账户登陆
    /**
     * Login-free counterpart of GET_USER_QUESTION, which has the same path without the nologin
     * segment.
     */
    public static final String GET_NOLOGIN_USER_QUESTION = "/api/v1/nologin/safeQuestion/userQuestion";//没登录通过用户名获取用户设置的安全问题
    public static final String RESET_PWD = "/api/v1/userinfo/passwordReset";//重置密码
    public static final String REGISTER_USER_NAME = "/api/v1/auth/registerUsername";//通过用户名注册
    public static final String REGISTER_ACCOUNT = "/api/v1/auth/registerAccount";//手机号和邮箱注册
    public static final String SMS_SEND = "/api/v1/sms/send";//发送短信验证码
    public static final String PWD_LOGIN = "/api/v1/auth/login/account";//用户名登录
    public static final String FORGET_PWD = "/api/v1/auth/login/forgetPass";//忘记密码验证
    public static final String GET_SAFE_QUESTION = "/api/v1/nologin/safeQuestion/list";//获取安全问题

    /**拍照疑问*/
    public static final String POST_PYQ = "/api/v1/moment";//发布拍照留念接口
    public static final String QA_LIST = "/api/v1/report";//获取拍照疑问列表
    public static final String QA_REPLY = "/api/v1/report/{uuid}/reply";//拍照疑问回复

    /**没登录我的界面，未登录设备列表*/
    public static final String NO_MINE_DSP = "/api/v1/nologin/index2";//没登录我的界面
    /**
     * Pairs with UUID_DEVICE: same last segment, under nologin for guests and under equipment
     * after login. NO_DEL_DSP, NO_ADD_DSP and NO_MINE_DSP pair the same way with DEL_DSP, ADD_DSP
     * and MINE_DSP.
     */
    public static final String NO_UUID_DEVICE = "/api/v1/nologin/getallmaclist";//获取所有品牌
    /**
     * This path has no leading slash, and neither do GET_UPGRADE and SAVE_LOG. Retrofit resolves
     * such a path against the base URL's path, but resolves a slash-led path from the host root.
     * Both forms therefore reach the same address only while baseUrl has no path segment.
     */
    public static final String GET_DEVICE = "api/v1/equipment/langList";//获取设备列表
    public static final String NO_DEL_DSP = "/api/v1/nologin/removemacused";//未登录用户在本地删除设备
    public static final String NO_ADD_DSP = "/api/v1/nologin/regmacused";//未登录用户本地添加设备

    /**登录之后*/
    public static final String LOGOUT = "/api/v1/userinfo/logout";//退出登录
    public static final String UUID_DEVICE = "/api/v1/equipment/getallmaclist";//获取所有品牌
    public static final String DEL_DSP = "/api/v1/equipment/removemacused";//登录用户删除设备
    public static final String ADD_DSP = "/api/v1/equipment/regmacused";//登录用户添加设备
    public static final String MINE_DSP = "/api/v1/equipment/index2";//我的界面
    public static final String BIND_USER_NAME = "/api/v1/userinfo/bindUsername";//绑定用户名
    public static final String USERINFO_MINE = "/api/v1/userinfo/mine";// 个人信息
    public static final String CHANGE_MOBILE = "/api/v1/userinfo/changeMobile";// 修改绑定手机号
    public static final String CHANGE_EMAIL = "/api/v1/userinfo/changeEmail";// 修改绑定邮箱
    public static final String USERINFO_AVATAR = "/api/v1/userinfo/avatar";// 修改头像
    public static final String GET_USER_QUESTION = "/api/v1/safeQuestion/userQuestion";//登录用户通过ID获取已设置安全问题
    public static final String DEL_EQUIPMENT = "/api/v1/equipment/delUserMacs";//删除用户设备
    public static final String EQUIPMENT_SORT = "/api/v1/equipment/changeUserEquipmentSort";//修改用户设置UUID的排序值

    public static final String GetScanCode = "/api/v1/activity/sendvip";//兑换优惠券

    /**软件更新*/
    public static final String GET_INFO = "/api/v1/nologin/getappinfo/{uuid}";//根据uuid获取AC设备更新信息
    public static final String GET_UPGRADE = "api/v1/machine/collectionInfo";//物联网设备更新
    public static final String APP_GETAPKVERSION = "/api/v1/appVersion";//获取APP更新

    /**后台日志*/
    public static final String SAVE_LOG = "api/v1/equipment/connectLog";//保存连接日志
}
