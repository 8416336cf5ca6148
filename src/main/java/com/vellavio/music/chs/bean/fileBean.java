/*
 * Metadata for a saved file: its model, two flags, a date, a name, a note and a path.
 */
package com.vellavio.music.chs.bean;

public class fileBean {

    public String CurModel;
    public boolean Love;
    public boolean Application;
    public String date;
    public String file_name;

    public String RemarksNote;//备注
    public String file_path;

}
