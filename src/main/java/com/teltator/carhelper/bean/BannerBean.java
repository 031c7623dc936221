/*
 * Holds one banner's image address and the address it links to, with plain getters and setters.
 */
package com.teltator.carhelper.bean;

/**
 * 首页轮播图
 */
public class BannerBean {

    private String picUrl;
    private String linkUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
