/*
 * Pairs a type string with one DataBean that holds a collection's metadata and its SongsBean list.
 * All fields are public and nothing here checks or derives them, so each value is whatever the
 * code that fills the object sets.
 */
package com.vellavio.music.bean;

import java.util.List;

public class MenuContentBean {


    /**
     * type : 返回类型（target，guess,caries ）
     * data : {"uuid":"0c541eea-751b-11e9-a02c-7be7e5255a3a","source":"wgt","source_id":"682","colcnt":0,"collected":true,"technology":"","hz":"","bit":"","is_hires":0,"name":"猜你喜欢","intro":"","cover_url":"","companyname":"","musiccount":11,"playtime":"","publish_at":"1979-01-01","artists":"","icon":"","songs":[{"uuid":"52205664-64d8-11e9-a087-d1fc44724a33","source":"wgt","source_id":"7043","catid":"7","name":"Fight","intro":"","cover_url":null,"technology":"","lyrics":"","product_id":"1d354aa0-5fb7-11e9-8563-eb4e2e2485bb","artist":"","albumid":"","albumimg":"","imgurl":"","collected":false,"bought":false,"price":"10.00","is_hires":0,"song_files":[{"uuid":"2c254caa-64d8-11e9-bc94-f5f1abea0dde","name":"Fight.wav","catid":"7","size":"52170518"}]}]}
     */

    public String type;
    /**
     * data is one object, not a list; it is null until assigned.
     */
    public DataBean data;


    /**
     * Static nested class, so it can be created without an enclosing MenuContentBean instance.
     */
    public static class DataBean {
        /**
         * uuid : 0c541eea-751b-11e9-a02c-7be7e5255a3a
         * source : wgt
         * source_id : 682
         * colcnt : 0
         * collected : true
         * technology :
         * hz :
         * bit :
         * is_hires : 0
         * name : 猜你喜欢
         * intro :
         * cover_url :
         * companyname :
         * musiccount : 11
         * playtime :
         * publish_at : 1979-01-01
         * artists :
         * icon :
         * songs : [{"uuid":"52205664-64d8-11e9-a087-d1fc44724a33","source":"wgt","source_id":"7043","catid":"7","name":"Fight","intro":"","cover_url":null,"technology":"","lyrics":"","product_id":"1d354aa0-5fb7-11e9-8563-eb4e2e2485bb","artist":"","albumid":"","albumimg":"","imgurl":"","collected":false,"bought":false,"price":"10.00","is_hires":0,"song_files":[{"uuid":"2c254caa-64d8-11e9-bc94-f5f1abea0dde","name":"Fight.wav","catid":"7","size":"52170518"}]}]
         */

        public String uuid;
        public String source;
        public String source_id;
        /**
         * colcnt is a long, while musiccount is an int, so the two counts have different ranges.
         */
        public long colcnt;
        public boolean collected;
        public String technology;
        public String hz;
        public String bit;
        /**
         * is_hires is an int flag rather than a boolean; the sample above shows 0.
         */
        public int is_hires;
        public String name;
        public String intro;
        public String cover_url;
        public String companyname;
        /**
         * musiccount is stored, not computed from songs, so it can differ from the size of songs;
         * the sample shows 11.
         */
        public int musiccount;
        public String playtime;
        public String publish_at;
        public String artists;
        public String icon;
        /**
         * songs has no initializer, so it stays null until assigned and must be checked before
         * iterating.
         */
        public List<SongsBean> songs;


    }
}
