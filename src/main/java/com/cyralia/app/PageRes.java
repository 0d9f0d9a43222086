/*
 * Page of results; Gson fills list from the reply's "list" array.
 */
package com.cyralia.app;

import java.util.List;

/**
 * 分页数据
 */
public class PageRes<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
