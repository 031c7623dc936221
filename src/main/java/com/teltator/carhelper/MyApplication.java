/*
 * Initializes the utility library once per process, so SPUtils, ToastUtils and ActivityUtils work
 * from every screen.
 */
package com.teltator.carhelper;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class MyApplication extends Application {

    /**
     * 设置引导最后一步的模拟提醒测试：收到的通知只响铃，不再发通知、不上传提醒记录
     */
    public static boolean isTest;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
