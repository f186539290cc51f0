package com.bramevan.mall.portal.domain;

import java.util.List;

/**
 * 分页数据: one page of a list.
 */
public class CommonPage<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
