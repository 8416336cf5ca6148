/*
 * Generic envelope: status code, message and typed data payload.
 */
package com.vellavio.music.net;

public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
