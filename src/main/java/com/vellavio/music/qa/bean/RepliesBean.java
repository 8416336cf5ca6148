/*
 * Plain holder for one reply: the same public fields as QaListBean.DataBean except the replies
 * list, so a reply cannot hold further replies.
 */
package com.vellavio.music.qa.bean;

import com.vellavio.music.bean.UserBean;

import java.util.List;

public class RepliesBean {

    public String created_at;
    public String images;
    public String parent_uuid;
    public StaffBean staff;
    public String staff_uid;
    public String status;
    public String status_name;
    public String text;
    public String uid;
    public UserBean user;
    public String uuid;
    public List<String> image_urls;
}
