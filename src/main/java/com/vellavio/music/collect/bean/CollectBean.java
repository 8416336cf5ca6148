/*
 * Plain data for one collected item: its identifiers, source and type, all public and null until
 * assigned.
 */
package com.vellavio.music.collect.bean;

public class CollectBean {

    public String certainid;
    public String source;
    public String type;
    public String uuid;
    public String source_id;
}
