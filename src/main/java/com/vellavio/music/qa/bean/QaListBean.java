/*
 * Plain holder for a page of entries: counters plus DataBean items, each with author, staff,
 * images and nested replies.
 */
package com.vellavio.music.qa.bean;

import com.vellavio.music.bean.UserBean;

import java.util.List;

public class QaListBean {

    public int count;
    public int curpage;
    public int perpage;
    public List<DataBean> data;

    public static class DataBean {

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
        /**
         * RepliesBean has the same fields as DataBean except this list, so nesting stops here.
         */
        public List<RepliesBean> replies;
    }
}
