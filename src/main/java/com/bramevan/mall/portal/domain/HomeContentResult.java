/*
 * Bundles the content for the home page: the carousel ads, the hot and the new product lists, and
 * the ads tied to those two lists. Plain getters and setters carry the data, and no field has a
 * default, so a list that is never set reads back as null rather than empty.
 */
package com.bramevan.mall.portal.domain;

import com.bramevan.mall.model.SmsHomeAdvertise;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 首页内容返回信息封装
 */
public class HomeContentResult {
    @ApiModelProperty("轮播广告")
    private List<SmsHomeAdvertise> advertiseList;
    @ApiModelProperty("精品推荐")
    private List<StockProduct> hotProductList;
    @ApiModelProperty("新上菜品")
    private List<StockProduct> newProductList;
    /**
     * These ads are matched to the product lists only through their advertisement names, so
     * renaming an ad breaks the link.
     */
    @ApiModelProperty("获取推荐轮播图，通过广告名与推荐列表关联  广告名：精品推荐，新上菜品")
    private List<SmsHomeAdvertise> recommendAdvertiseList;

    public List<SmsHomeAdvertise> getAdvertiseList() {
        return advertiseList;
    }

    public List<StockProduct> getHotProductList() {
        return hotProductList;
    }

    public List<StockProduct> getNewProductList() {
        return newProductList;
    }

    public List<SmsHomeAdvertise> getRecommendAdvertiseList() {
        return this.recommendAdvertiseList;
    }

    /**
     * Each setter stores the caller's list reference itself, so later changes to that list show
     * through this object.
     */
    public void setAdvertiseList(List<SmsHomeAdvertise> advertiseList) {
        this.advertiseList = advertiseList;
    }

    public void setHotProductList(List<StockProduct> hotProductList) {
        this.hotProductList = hotProductList;
    }

    public void setNewProductList(List<StockProduct> newProductList) {
        this.newProductList = newProductList;
    }

    public void setRecommendAdvertiseList(List<SmsHomeAdvertise> recommendAdvertiseList) {
        this.recommendAdvertiseList = recommendAdvertiseList;
    }
}
