/*
 * One step of the setup guide: its text, and whether the user may move on. The two-argument
 * constructor starts with canNext false, and canNext is the only field that can change afterwards.
 */
package com.teltator.carhelper.bean;

/**
 * 设置引导的一步
 */
public class TipInfo {

    private String title;
    private String content;
    private boolean canNext;

    public TipInfo(String title, String content) {
        this(title, content, false);
    }

    public TipInfo(String title, String content, boolean canNext) {
        this.title = title;
        this.content = content;
        this.canNext = canNext;
    }

    public String getContent() {
        return content;
    }

    public boolean isCanNext() {
        return canNext;
    }

    public void setCanNext(boolean canNext) {
        this.canNext = canNext;
    }
}
