/*
 * A staff member's name and id.
 */
package com.vellavio.music.chs.bean;

public class StaffBean {

    public String name;
    public String id;
}
