/*
 * Holds one cart line as the server sends it: which SKU it is for, how many units, the price, the
 * product's name and the SKU's spec in sp1. The cart screen reads these through the getters. The
 * tests read productSkuId and quantity to check the server's cart, and id to delete its lines.
 */
package com.bramevan.mall.model;

import java.math.BigDecimal;

/**
 * 购物车中的一行: one SKU of a product and its quantity.
 */
public class OmsCartItem {
    /**
     * The cart line's own id, which the cart delete call takes. It is not the SKU's id, which sits
     * in productSkuId.
     */
    private Long id;
    private Long productSkuId;
    private Integer quantity;
    private BigDecimal price;
    private String productName;
    private String sp1;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductSkuId() {
        return productSkuId;
    }

    public void setProductSkuId(Long productSkuId) {
        this.productSkuId = productSkuId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSp1() {
        return sp1;
    }

    public void setSp1(String sp1) {
        this.sp1 = sp1;
    }
}
