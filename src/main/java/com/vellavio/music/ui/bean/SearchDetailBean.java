/*
 * Groups search results with the terms to highlight in them. getItemType returns the type field
 * unchanged, for use by multi-type list adapters.
 */
package com.vellavio.music.ui.bean;

import com.vellavio.music.bean.SearchBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SearchDetailBean implements MultiItemEntity {
    public int type;
    public List<String> linkList;
    public List<SearchBean.ListBean> list;

    @Override
    public int getItemType() {
        return type;
    }
}
