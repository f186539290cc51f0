/*
 * A product as the list, search and detail calls return it: its name, its picture and all its
 * SKUs, with the member's cart line attached when there is one. The lists and the details screen
 * choose the SKU to show from skuStockList. The tests swap these objects into list rows to check
 * how a reused row behaves.
 */
package com.bramevan.mall.portal.domain;

import com.bramevan.mall.model.OmsCartItem;
import com.bramevan.mall.model.PmsSkuStock;

import java.util.List;

/**
 * 商品及其SKU; cartItem is the member's cart line of this product, null when it is not in the cart.
 */
public class StockProduct {
    private Long id;
    private String name;
    private String pic;
    private List<PmsSkuStock> skuStockList;
    private OmsCartItem cartItem;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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
