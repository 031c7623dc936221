/*
 * Starts the notification listener service as a foreground service for any broadcast it receives;
 * it does not check the intent's action.
 */
package com.teltator.carhelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltator.carhelper.service.NotificationService;

/**
 * 开机后启动通知监听服务
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startForegroundService(new Intent(context, NotificationService.class));
    }
}
