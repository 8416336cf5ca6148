package com.vellavio.music.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so Info and SongFilesBean must also be Serializable for Java serialization to
 * succeed.
 */
public class SongsBean implements Serializable {

    /**
     * uuid : 唯一ID
     * source : 来源（adp,wgt）
     * source_id : 来源专辑唯一ID
     * catid : 分类ID
     * name : 名称
     * intro : 简介
     * cover_url
     * technology : 专辑标签
     * lyrics : 歌词
     * product_id : 产品ID
     * artist :
     * albumid :
     * albumimg :
     * imgurl :
     * bought : 是否购买
     * collected : 是否收藏
     * price : 价格
     * is_hires : 是否是高采样（（0 ：否 ，1：是）
     * song_files : [{"uuid":"武","name":"贰","catid":"肆","size":"伍"}]
     */

    public String uuid;
    public String source;
    public String source_id;
    public String catid;
    public String name;
    public String intro;
    public String cover_url;
    public String technology;
    public String lyrics;
    public Info info;
    public String product_id;
    public String artist;
    public String artistid;
    public String albumid;
    public String albumimg;
    public String imgurl;
    public boolean bought;
    public boolean collected;
    /**
     * price is text, as the sample "10.00" shows; parse it before comparing amounts.
     */
    public String price;
    public int is_hires;
    public List<SongFilesBean> song_files;
    public boolean isPlay;
    public String playtime;
    /**
     * image, album_img, albumimg and imgurl are separate fields with no link between them in this
     * class.
     */
    public String image;
    public String album_img;


    public String disk;
    public int musiccount;
    public String song_count;

    /**
     * The only accessor pair; all other fields are read and written directly.
     */
    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getPlaytime() {
        return playtime;
    }

}
