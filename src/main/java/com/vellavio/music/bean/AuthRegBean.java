package com.vellavio.music.bean;

public class AuthRegBean {

    /**
     * access_token : <access_token>
     * token_type : bearer
     * expires_in : 7200
     * refresh_token : <refresh_token>
     */

    public String access_token;
    public String token_type;
    public long expires_in;
    /**
     * The login sample's token has no refresh_token, so this may be null there.
     */
    public String refresh_token;
}
