package com.vellavio.music.chs.bean;

public class AuthRegBean {

    /**
     * access_token : <access-token>
     * refresh_token : <refresh-token>
     * expires_in : 3600
     * token_type : Bearer
     */

    public String access_token;
    public String refresh_token;
    /**
     * Token lifetime as sent by the server, for example 3600.
     */
    public long expires_in;
    public String token_type;
}
