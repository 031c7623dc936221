/*
 * Holds an update notice's version string and description text. No version comparison happens
 * here.
 */
package com.teltator.carhelper.bean;

/**
 * 版本更新信息
 */
public class UpdateInfoBean {

    private String version;
    private String info;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
