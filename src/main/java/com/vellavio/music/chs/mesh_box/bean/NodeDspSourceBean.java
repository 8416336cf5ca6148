/*
 * Wraps a single int source type, set once through the constructor.
 */
package com.vellavio.music.chs.mesh_box.bean;

public class NodeDspSourceBean {
    public int sourceType;

    public NodeDspSourceBean(int sourceType) {
        this.sourceType = sourceType;
    }
}
