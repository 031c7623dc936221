/*
 * A reminder-record page: days left, a reminder count, and a list of individual records. The
 * nested type holds each record's creation time as text and its key type as an int code.
 */
package com.teltator.carhelper.bean;

import java.util.List;

/**
 * 提醒记录：到期天数、提醒次数和记录列表
 */
public class RingRecordBean {

    private int remainingTime;
    /**
     * A plain count kept separate from the list, so it need not equal reminderRecordList's size.
     */
    private int reminderCount;
    private List<ReminderRecordListDTO> reminderRecordList;

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getReminderCount() {
        return reminderCount;
    }

    public void setReminderCount(int reminderCount) {
        this.reminderCount = reminderCount;
    }

    public List<ReminderRecordListDTO> getReminderRecordList() {
        return reminderRecordList;
    }

    public void setReminderRecordList(List<ReminderRecordListDTO> reminderRecordList) {
        this.reminderRecordList = reminderRecordList;
    }

    /**
     * One record. keyType stays the server's int code, with no mapping here.
     */
    public static class ReminderRecordListDTO {

        private String createTime;
        private int keyType;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getKeyType() {
            return keyType;
        }

        public void setKeyType(int keyType) {
            this.keyType = keyType;
        }
    }
}
