package com.vellavio.music.bean;

import java.util.List;

/**
 * Paged play-history response; code, msg and totalPages from the sample are not mapped here.
 */
public class PlayHistorySongsBean {


    /**
     * code : 0
     * msg : 成功
     * totalPages : 1
     * curpage : 1
     * perpage : 20
     * count : 3
     * data : [{"id":1,"uid":"xxx","song_id":"xxx","file_id":"xxx","progress":1,"created_at":"2019-01-26","updated_at":"2019-01-26","file":{"uuid":"xxx","name":"xxx","catid":"wgt","size":"伍"},"song":{}}]
     */

    public String count;
    /**
     * count above is text while curpage and perpage are ints, so parse count before arithmetic.
     */
    public int curpage;
    public int perpage;

    public List<DataBean> data;


    public static class DataBean  {
        /**
         * id : 1
         * uid : xxx
         * song_id : xxx
         * file_id : xxx
         * progress : 1
         * created_at : 2019-01-26
         * updated_at : 2019-01-26
         * file : {"uuid":"xxx","name":"xxx","catid":"wgt","size":"伍"}
         * song : {}
         */

        public int id;
        public String uid;
        public String song_id;
        public String file_id;
        /**
         * progress is an int; the sample gives 1 with no unit.
         */
        public int progress;
        public String created_at;
        public String updated_at;
        public FileBean file;
        /**
         * song reuses SongsBean; the sample shows an empty object, so its fields may all be unset.
         */
        public SongsBean song;

        public static class FileBean  {
            /**
             * uuid : xxx
             * name : xxx
             * catid : wgt
             * size : 伍
             */

            public String uuid;
            public String name;
            public String catid;
            /**
             * size is text, not a number.
             */
            public String size;
        }
    }
}
