/*
 * Holds a code and message string; isSuccessful returns true only when code is exactly "0", so
 * null fails.
 */
package com.vellavio.music.base;

import java.io.Serializable;

public class BaseParser implements Serializable{


    private String code;
    private String msg;


    public String getMsg() {
        return msg;
    }

    public boolean isSuccessful() {
        return "0".equals(code);
    }

    public String getCode() {
        return code;
    }
}
