/*
 * An alarm hook that starts the notification listener service as a foreground service, and only
 * when the service is not already running.
 */
package com.teltator.carhelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ServiceUtils;
import com.teltator.carhelper.service.NotificationService;

/**
 * 闹钟到时，通知监听服务不在运行就重新启动它
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceUtils.isServiceRunning(NotificationService.class)) {
            context.startForegroundService(new Intent(context, NotificationService.class));
        }
    }
}
