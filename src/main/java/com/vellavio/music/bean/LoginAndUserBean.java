/*
 * Groups one UserBean, one AuthRegBean token and a list of DevicesBean into a single object, with
 * public fields and no logic.
 */
package com.vellavio.music.bean;

import java.util.List;

public class LoginAndUserBean {


    /**
     * user : {"uuid":25,"mobile":"xxx","e_mail":"xxx","name":"张三","sex":1,"sex_name":"男","location":"广东省深圳市","avatar":null,"avatar_url":null,"birth_date":"2019-01-28","motto":null,"referrer":null,"type":null,"type_name":null,"is_del":0}
     * token : {"access_token":"xxx","token_type":"bearer","expires_in":7200}
     * devices : []
     */

    public UserBean user;
    public AuthRegBean token;
    public List<DevicesBean> devices;


}
