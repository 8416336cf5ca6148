/*
 * Envelope with error code, message, data, last page and total.
 */
package com.vellavio.music.net;

public class NewBaseResponse<T> {
    public int errcode;
    public String msg;
    public T data;
    public int lastPage;
    public int total;

}
