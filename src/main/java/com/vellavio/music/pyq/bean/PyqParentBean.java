/*
 * One page of posts, with total count, current page and page size.
 */
package com.vellavio.music.pyq.bean;

import java.util.List;

public class PyqParentBean {


    /**
     * count : 3
     * curpage : 0
     * perpage : 10
     */

    public int count;
    public int curpage;
    public int perpage;
    public List<PyqItemBean> data;


}
