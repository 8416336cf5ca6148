/*
 * Holds an id and name, used as the staff field of entries and replies.
 */
package com.vellavio.music.qa.bean;

public class StaffBean {

    public String id;
    public String name;
}
