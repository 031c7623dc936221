/*
 * Reuses the car-number edit screen for the phone number by swapping its four settings.
 */
package com.teltator.carhelper;

/**
 * 修改手机号
 */
public class UpdatePhoneActivity extends UpdateCarNumberActivity {

    public UpdatePhoneActivity() {
        hint = "请输入手机号";
        api = "updatePhone";
        key = "phoneNum";
        eventName = "updatePhone";
    }
}
