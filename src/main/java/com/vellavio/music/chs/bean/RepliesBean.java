/*
 * A reply to a question, with text, the posting user or staff member, a status and images.
 */
package com.vellavio.music.chs.bean;

import java.util.List;

public class RepliesBean {

    public String uuid;
    public String parent_uuid;
    public String text;
    public String uid;
    public UserBean user;
    public String staff_uid;
    public StaffBean staff;
    public String created_at;
    public String status;
    public String status_name;
    public String images;
    /**
     * Holds image links as a list, while images holds them as one string.
     */
    public List<String> image_urls;


}
