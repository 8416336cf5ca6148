/*
 * A LinkedList that drops its oldest element whenever add would take it past capacity. Only add(T)
 * checks the capacity, so addFirst, addAll and the other insert methods can exceed it.
 */
package com.vellavio.music.utils;

import java.util.LinkedList;

/**
 * 固定容量的列表：超过容量时移除最早加入的元素
 */
public class FixSizeLinkedList<T> extends LinkedList<T> {

    private final int capacity;

    public FixSizeLinkedList(int capacity) {
        super();
        this.capacity = capacity;
    }

    @Override
    public boolean add(T t) {
        if (size() + 1 > capacity) {
            super.removeFirst();
        }
        return super.add(t);
    }
}
