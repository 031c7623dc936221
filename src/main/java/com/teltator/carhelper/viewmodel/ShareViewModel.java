/*
 * Holds the latest user info in LiveData, so observers get the current value when they subscribe
 * and again after each save. save uses setValue, so it must be called on the main thread.
 */
package com.teltator.carhelper.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.teltator.carhelper.bean.UserInfoBean;

/**
 * 首页取到的用户信息，“我的”页面订阅它
 */
public class ShareViewModel extends ViewModel {

    private final MutableLiveData<UserInfoBean> userInfo = new MutableLiveData<>();

    public void save(UserInfoBean bean) {
        userInfo.setValue(bean);
    }

    public MutableLiveData<UserInfoBean> getUserInfo() {
        return userInfo;
    }
}
