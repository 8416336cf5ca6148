/*
 * Maps the content type strings album, playlist and artist to the numbers 1, 2 and 3.
 */
package com.vellavio.music.enums;

public enum HomeMusicEnum {
    ALBUM("album",1),
    PLAYLIST("playlist",2),
    ARTIST("artist",3);

    private String type;
    private int index;

    HomeMusicEnum(String type,int index){
        this.type = type;
        this.index = index;
    }

    /**
     * Linear search by exact, case-sensitive match: "playlist" gives 2, while "Album" or any
     * unknown string gives 0, and a null type throws NullPointerException.
     */
    public static int getIndex(String type){
        for (HomeMusicEnum homeMusicEnum : HomeMusicEnum.values()) {
            if(type.equals(homeMusicEnum.getType())){
                return homeMusicEnum.index;
            }
        }
        return 0;
    }

    public String getType() {
        return type;
    }
}
