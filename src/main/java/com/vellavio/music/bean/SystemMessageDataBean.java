/*
 * Holds a page of message entries, each a DataBean whose read field is a ReadBean, alongside
 * count, unread, curpage and perpage ints with no checks between them.
 */
package com.vellavio.music.bean;

import java.util.List;

public class SystemMessageDataBean {


    /**
     * code : 0
     * msg : 成功
     * totalPages : 1
     * curpage : 1
     * perpage : 20
     * count : 1
     * unread : 1
     * data : [{"uuid":"49332ba0-49e6-11e9-adf6-f181d7a9b31a","type":"system","title":"ac广播","cover_url":"","url":"http://www.baidu.com","created_at":"2019-02-22 12:33:01","read":{"id":2,"uid":"1","msgid":"49332ba0-49e6-11e9-adf6-f181d7a9b31a","created_at":"2019-02-25 10:12:18"}}]
     */

    public int count;
    public int unread;
    public int curpage;
    public int perpage;


    public List<DataBean> data;

    public static class ReadBean {

        /**
         * id is an Integer, so it can stay null where an int would default to 0.
         */
        public Integer id;
        public String uid;
        public String msgid;
        public String created_at;

    }

    public static class DataBean  {
        /**
         * uuid : 49332ba0-49e6-11e9-adf6-f181d7a9b31a
         * type : system
         * title : ac广播
         * cover_url :
         * url : http://www.baidu.com
         * created_at : 2019-02-22 12:33:01
         * read : {"id":2,"uid":"1","msgid":"49332ba0-49e6-11e9-adf6-f181d7a9b31a","created_at":"2019-02-25 10:12:18"}
         */

        public String uuid;
        public String type;
        public String title;
        public String cover_url;
        public String url;
        public String created_at;
        /**
         * read is null until assigned, and nothing here ties it to the unread count.
         */
        public ReadBean read;

    }
}
