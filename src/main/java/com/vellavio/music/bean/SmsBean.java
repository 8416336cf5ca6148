package com.vellavio.music.bean;

public class SmsBean {



    /**
     * mobile : 手机号
     * code : 1234
     * type : auth
     * send_at : 2019-01-24 10:05:19
     * attempt : 1
     */

    public String mobile;
    public String code;
    public String type;
    public String send_at;
    /**
     * attempt is text, though the sample value is 1.
     */
    public String attempt;


}
