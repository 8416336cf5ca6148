/*
 * Plain holder of sixteen int fields, all starting at 0: eight numbered meshNodal values and eight
 * meshLight values, including two Red/Green/Blue triples.
 */
package com.vellavio.music.chs.mesh_box.data;

public class MeshStructSystem {
    public int meshNodal0;
    public int meshNodal1;
    public int meshNodal2;
    public int meshNodal3;
    public int meshNodal4;
    public int meshNodal5;
    public int meshNodal6;
    public int meshNodal7;
    public int meshLightSwitch;
    public int meshLightModel;
    public int meshLightRed1;
    public int meshLightGreen1;
    public int meshLightBlue1;
    public int meshLightRed2;
    public int meshLightGreen2;
    public int meshLightBlue2;
}
