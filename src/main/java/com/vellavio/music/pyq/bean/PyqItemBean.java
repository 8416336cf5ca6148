/*
 * Public-field bean for one post: text, image URLs, audit status, like state, like and word counts
 * kept as strings, and the author.
 */
package com.vellavio.music.pyq.bean;

import java.util.List;

public class PyqItemBean {

    public String uuid;
    public String uid;
    public String text;
    public String images;
    public String memo;
    public boolean liked;
    public List<String> image_urls;
    public String audit_at;
    public String status;
    public String status_name;
    public String like_cnt;

    public UserBean user;
    public String word_cnt;

    public String getWord_cnt() {
        return word_cnt;
    }

    public void setWord_cnt(String word_cnt) {
        this.word_cnt = word_cnt;
    }

    /**
     * Author details nested inside a post.
     */
    public static class UserBean {
        public String type;
        public String uuid;
        public String product;
        public String name;
        public String car_modal;
        public String avatar;
        public int vipStatus;
        public String avatar_url;
    }
}
