package com.vellavio.music.chs.tool;

import com.vellavio.music.chs.bean.TopadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders device categories by the length of their model type name, shortest first; equal lengths
 * keep their order.
 */
public class SortByLengthComparator implements Comparator<TopadBean> {

    @Override
    public int compare(TopadBean a, TopadBean b) {
        return Integer.compare(length(a), length(b));
    }

    private static int length(TopadBean bean) {
        return bean == null || bean.modeltype == null ? 0 : bean.modeltype.length();
    }

    /** Returns a sorted copy; the given list is left as it is. */
    public static List<TopadBean> listSorting(List<TopadBean> list) {
        List<TopadBean> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new SortByLengthComparator());
        return sorted;
    }
}
