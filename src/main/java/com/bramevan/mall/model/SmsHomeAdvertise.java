package com.bramevan.mall.model;

/**
 * 首页广告: linkTo 0 opens new dishes, 1 recommended, 2 the url in a web page, 3 the product list behind the url.
 */
public class SmsHomeAdvertise {
    private String name;
    private String pic;
    private String url;
    private Integer linkTo;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getLinkTo() {
        return linkTo;
    }

    public void setLinkTo(Integer linkTo) {
        this.linkTo = linkTo;
    }
}
