package com.vellavio.music.chs.bean;

public class UserBean {

    /**
     * uuid : 00000000-0000-0000-0000-000000000000
     * name : string
     * avatar : string
     * car_modal : string
     * location : string
     * email : user@example.com
     * level : string
     * referrer : string
     * address : string
     * birth_date : string
     * sex : MALE
     * sex_name : string
     * username : string
     * mobile : string
     * shop_name : string
     */

    public String uuid;
    public String name;
    public String avatar;
    public String avatar_url;
    public String car_modal;
    public String product;

    public String location;
    public String email;
    public String level;
    public String referrer;
    public String address;
    public String birth_date;
    public String sex;
    public String sex_name;
    public String username;
    public String mobile;
    public String shop_name;
    /**
     * is_vip, is_svip and can_post are boxed, so they may be null when absent; unboxing them
     * directly then throws.
     */
    public Boolean is_vip;
    public String vip_expire_at;
    public Boolean is_svip;
    public Integer can_post;
    public String type;//人员类型
    public String type_name;//人员类型描述
    public String motto;//签名
    public String e_mail;
    /**
     * A primitive, so an absent value reads as 0.
     */
    public int is_del;

}
