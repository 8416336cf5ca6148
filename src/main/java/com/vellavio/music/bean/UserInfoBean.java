/*
 * Groups one UserBean with a list of DevicesBean entries; unlike LoginAndUserBean, it has no token
 * field.
 */
package com.vellavio.music.bean;

import java.util.List;

public class UserInfoBean  {

    /**
     * user : {"uuid":"25","mobile":"xxx","e_mail":"xxx","name":"张三","sex":1,"sex_name":"男","location":"广东省深圳市","avatar":null,"avatar_url":null,"birth_date":"2019-01-28","motto":null,"referrer":null,"type":null,"type_name":null,"is_del":0}
     * devices : [{"sn":"xxx","uuid":"xxx","name":"xxx","product":{"model":"xxx","version":"xxx","uuid":"xxx","api_list":[],"apis":"ADP@1.0.0&ADT@1.0.0&URL@1.0.0","formats":"FLAC&wav&wma","release_at":"2018-01-23T00:00:00+08:00","remark":null},"channel":"xxx","product_id":"xxx","car_model":null,"purchase_at":null,"remark":null}]
     */

    public UserBean user;
    /**
     * devices has no initializer, so it stays null until assigned and callers iterating it need a
     * null check.
     */
    public List<DevicesBean> devices;



}
