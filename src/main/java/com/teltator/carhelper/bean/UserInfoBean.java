/*
 * Account data in one object. It keeps the raw phone and car numbers beside masked copies for
 * display, plus the key, renewal and account state. It has no logic. Masked values arrive already
 * masked, e.g. 138****5678 for 13812345678, and MeFragment displays only those.
 */
package com.teltator.carhelper.bean;

/**
 * 用户信息
 */
public class UserInfoBean {

    private String phoneId;
    private String phoneNum;
    private String carNum;
    private String secretKey;
    /**
     * accountStatus and keyType are int codes kept as received; this class gives them no meaning.
     */
    private int accountStatus;
    private String phoneNumEncryption;
    private String carNumEncryption;
    private int keyType;
    private String renewalNumber;
    /**
     * The end time as text in yyyy-MM-dd HH:mm:ss form; it is not parsed here.
     */
    private String endTime;

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getPhoneNumEncryption() {
        return phoneNumEncryption;
    }

    public void setPhoneNumEncryption(String phoneNumEncryption) {
        this.phoneNumEncryption = phoneNumEncryption;
    }

    public String getCarNumEncryption() {
        return carNumEncryption;
    }

    public void setCarNumEncryption(String carNumEncryption) {
        this.carNumEncryption = carNumEncryption;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public String getRenewalNumber() {
        return renewalNumber;
    }

    public void setRenewalNumber(String renewalNumber) {
        this.renewalNumber = renewalNumber;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
