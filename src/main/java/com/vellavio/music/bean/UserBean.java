package com.vellavio.music.bean;

public class UserBean {
    /**
     * uuid : 23c8be2e-f0af-11e8-a352-f75dc9bcff59
     * mobile : 手机号
     * e_mail : 邮箱
     * username :
     * name : 张2
     * is_del : 0
     * sex : null
     * sex_name : null
     * location : null
     * avatar : null
     * avatar_url : null
     * birth_date : null
     * motto : null
     * referrer : null
     * type : null
     * type_name : null
     * car_modal : 圣达菲
     * shop_name : 店铺名称
     * level : 高级Leader
     * is_vip :
     * vip_expire_at :
     * is_svip :
     * can_post :
     */

    public String uuid;
    public String mobile;
    public String e_mail;
    /**
     * Both e_mail and email are mapped as separate fields.
     */
    public String email;
    public String username;
    public String name;
    public int is_del;
    /**
     * sex is text here though the user sample sends the number 1.
     */
    public String sex;
    public String sex_name;
    public String location;
    public String avatar;
    public String avatar_url;
    public String birth_date;
    public String motto;
    public String referrer;
    public String type;
    public String type_name;
    public String car_modal;
    public String shop_name;
    public String level;
    /**
     * Boxed Boolean and Integer fields stay null when unset, unlike the int is_del which defaults
     * to 0.
     */
    public Boolean is_vip;
    public String vip_expire_at;
    public Boolean is_svip;
    public Integer can_post;
    public String product;
    public String address;
}
