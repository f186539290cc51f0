package com.bramevan.mall.portal.domain;

import java.util.List;

/**
 * 会员收藏: the whole collection, and the same products grouped by category.
 */
public class UmsCollectionResult extends UmsCollectionItem {
    private List<UmsCollectionItem> categoryCollection;

    public List<UmsCollectionItem> getCategoryCollection() {
        return categoryCollection;
    }

    public void setCategoryCollection(List<UmsCollectionItem> categoryCollection) {
        this.categoryCollection = categoryCollection;
    }
}
