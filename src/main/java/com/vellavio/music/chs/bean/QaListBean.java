/*
 * One page of question entries together with its paging numbers: the current page, the page size
 * and the total count.
 */
package com.vellavio.music.chs.bean;

import java.util.List;

public class QaListBean {

    public int curpage;
    public int perpage;
    public int count;

    public List<DataBean> data;

    /**
     * A question with its author or staff member, status, images and the replies below it.
     */
    public static class DataBean {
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
        public List<String> image_urls;
        /**
         * Each reply carries the same fields as a question but no replies of its own.
         */
        public List<RepliesBean> replies;

    }
}
