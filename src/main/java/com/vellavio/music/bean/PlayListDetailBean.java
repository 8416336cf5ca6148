/*
 * Holds one DetailBean describing a playlist and the SongsBean list that goes with it. Fields are
 * public, and any unset ones stay null or false.
 */
package com.vellavio.music.bean;

import java.util.List;

public class PlayListDetailBean {


    /**
     * code : 0
     * msg : 成功
     * detail : {"uuid":"123456","source":"abp","source_id":"123","collected":true,"cover":"uuid","cover_url":"xxx/xxx/xxx.png"}
     * songs : [{"uuid":"uuid","name":"名称","intro":"简介","cover_url":"播放地址","publish_at":"发布时间","musiccount":"作品数量","technology":"专业信息","song_count":"歌曲总计","source":"来源(abp,wgt)","source_id":"来源ID","collected":"是否收藏（1.是，0.否）"}]
     */


    public DetailBean detail;
    public List<SongsBean> songs;



    /**
     * name and intro are declared here even though the sample above lists neither.
     */
    public static class DetailBean  {
        /**
         * uuid : 123456
         * source : abp
         * source_id : 123
         * collected : true
         * cover_url : xxx/xxx/xxx.png
         */

        public String uuid;
        public String source;
        public String source_id;
        public boolean collected;
        public String cover_url;
        public String name;
        public String intro;

    }

}
