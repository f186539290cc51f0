/*
 * A product category as the server lists it. When the home page posts one with GO_SHOPPING, its id
 * and name become the extras that open the category screen.
 */
package com.bramevan.mall.model;

/**
 * 商品分类
 */
public class PmsProductCategory {
    private Long id;
    private String name;
    private String icon;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
