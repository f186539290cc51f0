/*
 * One sellable SKU of a product, with its own price and spec. Among a product's SKUs, the lists
 * and the details screen pick the last one whose defaultStatus is 1, and show its price and sp1.
 */
package com.bramevan.mall.model;

import java.math.BigDecimal;

/**
 * 商品SKU: sp1 is its spec; defaultStatus 1 marks the SKU that lists show.
 */
public class PmsSkuStock {
    private Long id;
    private BigDecimal price;
    private String sp1;
    /**
     * The screens only test this against 1, so 0, null or any other value leaves the SKU unshown.
     */
    private Integer defaultStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getSp1() {
        return sp1;
    }

    public void setSp1(String sp1) {
        this.sp1 = sp1;
    }

    public Integer getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(Integer defaultStatus) {
        this.defaultStatus = defaultStatus;
    }
}
