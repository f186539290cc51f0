/*
 * A named group of collected products with its count. UmsCollectionResult extends it for the whole
 * collection and also holds one group per category.
 */
package com.bramevan.mall.portal.domain;

import java.util.List;

/**
 * 收藏的一组商品: a category's, or the whole collection's.
 */
public class UmsCollectionItem {
    private String name;
    /**
     * Set apart from collection, and nothing here keeps the two in step.
     */
    private Integer count;
    private List<CartCollectionProduct> collection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<CartCollectionProduct> getCollection() {
        return collection;
    }

    public void setCollection(List<CartCollectionProduct> collection) {
        this.collection = collection;
    }
}
