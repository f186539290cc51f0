/*
 * One collected product as the collection list receives it: its name, its picture and its SKUs,
 * plus the member's cart line for it. The tests read its skuStockList the same way as a
 * StockProduct's, so a collection row picks its default SKU the way the product lists do.
 */
package com.bramevan.mall.portal.domain;

import com.bramevan.mall.model.OmsCartItem;
import com.bramevan.mall.model.PmsSkuStock;

import java.util.List;

/**
 * 收藏的商品; id is the collection entry, productId the product.
 */
public class CartCollectionProduct {
    /**
     * The collection entry's id, not the product's; collection delete takes productId instead.
     */
    private Long id;
    private Long productId;
    private String productName;
    private String productPic;
    /**
     * If no SKU here has defaultStatus 1, the row shows no price or spec and its add button puts
     * nothing in the cart, as CartTest's noDefaultSku checks on the collection list.
     */
    private List<PmsSkuStock> skuStockList;
    private OmsCartItem cartItem;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public List<PmsSkuStock> getSkuStockList() {
        return skuStockList;
    }

    public void setSkuStockList(List<PmsSkuStock> skuStockList) {
        this.skuStockList = skuStockList;
    }

    public OmsCartItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(OmsCartItem cartItem) {
        this.cartItem = cartItem;
    }
}
