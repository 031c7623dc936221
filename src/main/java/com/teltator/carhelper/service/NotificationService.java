/*
 * Watches notifications posted on the device and, for a few messaging packages, this app and the
 * package TMRI, checks the title against stored sender numbers and the text against stored
 * keywords. On a match it wakes the screen, posts a tappable alert, loops a ringtone with
 * vibration and uploads a ring record. Repeats of the same text within three minutes are
 * suppressed through lastString and lastTime, and one shared MediaPlayer plays until stopMusic
 * ends it. stopMusic runs when this app's notification is removed, when a "stopMusic" EventBus
 * event arrives, or on destroy. An eight-hour handler chain reports online time, and onDestroy
 * schedules an alarm so AlarmReceiver can start the service again.
 */
package com.teltator.carhelper.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.teltator.carhelper.MainActivity;
import com.teltator.carhelper.MyApplication;
import com.teltator.carhelper.R;
import com.teltator.carhelper.receiver.AlarmReceiver;
import com.teltator.carhelper.utils.AppInstallUtils;
import com.teltator.carhelper.utils.ManufacturerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Runs as the notification listener the system binds to; the static service field points at the
 * instance last created by onCreate.
 */
public class NotificationService extends NotificationListenerService {

    private final String MMS = "com.android.mms";
    private final String HONOR_MMS = "com.hihonor.mms";
    private final String VIVO_MMS = "com.android.mms.service";
    private final String MESSAGES = "com.google.android.apps.messaging"; // Google Messages
    private final String TMRI = "com.tmri.app.main";
    private final String APP = "com.teltator.carhelper";
    private final String Wx = "com.tencent.mm";
    /**
     * Channel for the ongoing service notification from initNotif; the alert and the install
     * prompt use the package name as their channel id instead.
     */
    private final String CHANNEL_ONE_ID = "100";

    private static final String TAG = "NotificationService";

    /**
     * Set to this in onCreate and returned by getInstance.
     */
    private static NotificationService service;

    private Set<String> postedKeys = new HashSet<>();

    private ApiHandler apiHandler;

    /**
     * Text of the last notification that rang; lastTime holds when it rang, and getMsgData
     * compares both to drop a repeat.
     */
    private String lastString = "";

    private long lastTime = 0L;

    private boolean isNoisyNotification; // 是否触发了响铃提醒

    // 闹钟间隔，30秒
    private static final long POLL_INTERVAL = 30 * 1000;
    /**
     * startAlarm and cancelAlarm use the same request code and receiver, so they build matching
     * PendingIntents and a cancel removes what a start scheduled.
     */
    private static final int REQUEST_CODE = 1008;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The handler is built on the thread that runs onCreate, so its delayed messages run on
        // that thread too.
        apiHandler = new ApiHandler();
        Message msg = new Message();
        msg.what = 1;
        // A direct call runs the first online-time report now, on this thread, and that call
        // queues message 1 again eight hours later, which starts the repeating chain.
        apiHandler.handleMessage(msg);
        // Registration lets eventBusFun receive posts; onDestroy and onListenerDisconnected undo
        // it.
        EventBus.getDefault().register(this);
        service = this;
    }

    @Override
    public void onDestroy() {
        // Drops the ongoing notification and silences any ringing alert before the rest of
        // tear-down.
        stopForeground(true);
        stopMusic();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        apiHandler.removeMessages(1); // 停止8小时一次的在线时间上报
        startAlarm(); // 30秒后由AlarmReceiver重新启动服务
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Promotes the service to the foreground with notification id 3.
        initNotif("1213车助手", "正在为您护航（请勿关闭此通知，否则提醒失效）");
        // On Vivo and OnePlus the foreground notification stays up; on other devices a separate
        // thread removes it right after, so the service is in the foreground only briefly.
        if (!ManufacturerUtil.isVivo() && !ManufacturerUtil.isOnePlus()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 移除前台通知
                    stopForeground(true);
                }
            }).start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then runs again.
        return START_STICKY;
    }

    public void initNotif(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the ongoing notification opens MainActivity with no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.app_logo_small)
                .setContentTitle(title)
                .setContentText(body)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setVibrate(new long[]{0L})  // 设置震动
                .setCategory(NotificationCompat.CATEGORY_SERVICE) // 通知类别
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Channels exist only from O on; the channel is high importance but has vibration switched
        // off, so the ongoing notification never buzzes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ONE_ID, "强提醒通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false); // 关闭震动
            channel.setVibrationPattern(new long[]{0L});
            manager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ONE_ID);
        }

        Notification notification = builder.build();
        // The assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;	// 不允许用户手动清楚通知
        startForeground(3, notification);
    }

    private void removeNotify() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        LogUtils.d(TAG + "收到消息" + sbn.getPackageName());

        // Reset on each posted notification so the flag reflects only the current one; getMsgData
        // sets it when an alert rings.
        isNoisyNotification = false;  // 重置一下

        // Runs for each notification from any other package, so while that app is missing every
        // incoming notification reposts the prompt under id 4, replacing the previous one. The
        // own-package check matters because posting that prompt calls back into this method.
        if (!is12123AppInstall() && !StringUtils.equals(sbn.getPackageName(), APP)) {
            // 如果没有安装交管12123的app,发出通知，进行联动按键（本应用自己的通知不再触发，以免循环）
            notInstallNotify();
        }

        // 屏蔽其他应用的消息
        switch (sbn.getPackageName()) {
            // Only these packages reach the matching in getMsgData; this app's own notifications,
            // including the alert that getMsgData posts, pass through the same checks.
            case HONOR_MMS:
            case MESSAGES:
            case MMS: // 系统自带短信
            case VIVO_MMS:
            case APP:
            case TMRI: {
                connectNet(sbn);
                break;
            }
            default: // 其它应用不做处理
                break;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtils.d(TAG + "移除消息");

        // 本应用的通知被移除时停止铃声
        if (StringUtils.equals(sbn.getPackageName(), APP)) {
            // Tapping the auto-cancel alert or swiping it away removes a notification of this
            // package, which ends the ring and the vibration.
            stopMusic();
        }
    }

    private void connectNet(final StatusBarNotification sbn) {
        // 提醒不依赖在线时间上报的结果，断网时也要响铃
        getMsgData(sbn);
        // Online time is reported on every notification from a matched package, in addition to the
        // eight-hour ApiHandler cycle.
        updateOnlineTime();
    }

    private void getMsgData(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        // The title defaults to "" when absent, so containsNum never receives null.
        String notificationTitle = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        // When EXTRA_TEXT holds a styled CharSequence rather than a String, getString returns the
        // default "", and the fallback below reads it.
        String notificationText = extras.getString(Notification.EXTRA_TEXT, "");
        if (StringUtils.isEmpty(notificationText)) {
            try {
                // Converts whatever object is stored; if the extra is missing, the
                // NullPointerException goes to Bugly's crash report and the text stays "".
                notificationText = extras.get(Notification.EXTRA_TEXT).toString();
            } catch (NullPointerException e) {
                CrashReport.postCatchedException(e);
            }
        }

        LogUtils.d(TAG + "收到消息" + notificationTitle + ": " + notificationText);

        // The settings come from SharedPreferences: '&'-separated sender numbers and keywords, a
        // login token, and an account status where only 1 enables alerts.
        String intercept_num = SPUtils.getInstance().getString("intercept_num");
        String intercept_content = SPUtils.getInstance().getString("intercept_content");
        String token = SPUtils.getInstance().getString("token");
        boolean isNotice = SPUtils.getInstance().getInt("accountStatus") == 1;
        // Example: an identical text arriving 120000 ms after the last ring gives 120000 < 180000,
        // so it is suppressed; at 240000 ms it rings again. A different text is never suppressed.
        boolean isFrequently = StringUtils.equals(lastString, notificationText) && System.currentTimeMillis() < lastTime + 3 * 60 * 1000;

        boolean isContainNum = containsNum(notificationTitle, intercept_num);
        boolean isContainKeyWords = containKeyWords(notificationText, intercept_content);

        // Rings only when all five hold: a number appears in the title, a keyword appears in the
        // text, the token is not empty, the status is 1, and the text is not a recent repeat.
        if (isContainNum && isContainKeyWords && !StringUtils.isEmpty(token) && isNotice && !isFrequently) {
            wakeUpScreen(getApplicationContext());
            isNoisyNotification = true;
            // With isTest set, the visible alert and the upload are skipped, but the screen wake,
            // the ring and the repeat timestamps still happen.
            if (!MyApplication.isTest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id equals the one notInstallNotify uses; creating an existing
                    // channel again updates its name, so whichever call runs last sets the shown
                    // name.
                    NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(), "消息来了", NotificationManager.IMPORTANCE_HIGH);
                    Notification.Builder builder = new Notification.Builder(getApplicationContext(), getApplicationContext().getPackageName());
                    builder.setContentTitle("1213车助手")
                            .setContentText("紧急通知，尽快处理吧（点击可结束响铃）")
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.app_logo_small);
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.putExtra("body", notificationText);
                    mainIntent.putExtra("music",false);
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier tap intent, so
                    // MainActivity gets the latest body text; notification id 1 likewise replaces
                    // the previous alert.
                    PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(mainPendingIntent);
                    Notification notification = builder.build();
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(channel);
                    manager.notify(1, notification);
                } else {
                    // Below O the channel id "1" has no effect, so no channel is created on this
                    // path.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "1");
                    builder.setContentTitle("1213车助手");
                    builder.setContentText("紧急通知，尽快处理吧（点击可结束响铃）");
                    builder.setAutoCancel(true);
                    builder.setSmallIcon(R.mipmap.app_logo_small);
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.putExtra("body", notificationText);
                    mainIntent.putExtra("music",false);
                    PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(mainPendingIntent);
                    Notification notification = builder.build();
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(1, notification);
                }
            }

            // Recorded for the three-minute repeat check, in test mode as well.
            lastString = notificationText;
            lastTime = System.currentTimeMillis();

            // Text containing "挪车" selects playMusic2 with msg2.mp3 and leaves the volume alone;
            // every other match uses playMusic, which also raises the music stream to its maximum.
            if (notificationText.contains("挪车")) {
                playMusic2();
            } else {
                playMusic();
            }
            if (!MyApplication.isTest) {
                // 如果是测试点击按钮事件，isTest=true,这时不应该上传记录到平台，只有当应用收到通知时才做上传动作
                upLoadRingRecord();
            }
            // Cleared after each ring, so only the ring right after a test counts as a test.
            MyApplication.isTest = false;
        }
    }

    // 唤醒屏幕
    private void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        /**
         * 判断屏幕是否已经点亮了
         */
        boolean screenOn = pm.isScreenOn();
        Log.e("screen on.................................", "" + screenOn);
        // 如果没有点亮，那么需要唤醒
        if (!screenOn) {
            // 获取唤醒锁,点亮屏幕
            PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            // Both locks carry a 10000 ms timeout and release themselves, and ON_AFTER_RELEASE
            // keeps the screen lit briefly after that; no reference to them is kept.
            mWakelock.acquire(10000);

            // 获取CPU唤醒锁
            PowerManager.WakeLock mWakelock2 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            mWakelock2.acquire(10000);
        }

    }

    /**
     * 判断当前是否在后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Returns true only when this package's process is found with an importance other than
        // foreground; found in the foreground or not found at all, it returns false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /*
     * 是否安装了交管12123app
     * */
    private boolean is12123AppInstall() {
        // Asked once per posted notification from another package.
        return AppInstallUtils.is12123AppInstalled(getApplicationContext());
    }

    // 如果没有安装12123app,发出通知
    private void notInstallNotify() {
        // Below O no prompt is posted at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getPackageName(), "联动提示", NotificationManager.IMPORTANCE_HIGH);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), getApplicationContext().getPackageName());
            builder.setContentTitle("1213车助手")
                    .setContentText("为保证API接口报警挪车及时，请车主先下载并登录“交管12123”app")
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.app_logo_small);
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.putExtra("body", "联动提示");
            mainIntent.putExtra("music",false);
            // Request code 1000 keeps this tap intent apart from the alert's request code 0, so
            // FLAG_CANCEL_CURRENT here does not cancel the alert's intent.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1000, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(mainPendingIntent);
            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // Id 4 also differs from the alert's id 1, so the prompt and an alert can show at the
            // same time.
            manager.notify(4, notification); // 3是前台服务通知的id
        }
    }

    /**
     * Returns false when no numbers are stored; otherwise true if the title contains any
     * '&'-separated piece. Example: "95588&10690" splits into two pieces, and the title "10690123"
     * matches the second. An empty piece, as in "a&&b", matches any title.
     */
    private boolean containsNum(String title, String intercept_num) {
        if (StringUtils.isEmpty(intercept_num)) {
            return false;
        }
        List<String> nums = Arrays.asList(intercept_num.split("&"));
        for (String num : nums) {
            if (title.contains(num)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as containsNum, applied to the text and the keywords, using case-sensitive
     * substring search. Example: the keywords "move&park" match the text "please move your car" on
     * "move".
     */
    private boolean containKeyWords(String text, String keyWords) {
        if (StringUtils.isEmpty(keyWords)) {
            return false;
        }
        List<String> words = Arrays.asList(keyWords.split("&"));
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On connect, casts the binder to MusicService.MyBinder, keeps it in myBinder and starts
     * playback at once; a disconnect leaves myBinder as it was.
     */
    public ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (MusicService.MyBinder) service;
            myBinder.play();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private MusicService.MyBinder myBinder;

    /**
     * 通过反射读取通知RemoteViews中的文本
     */
    private Map<String, Object> getNotificationInfo(final Notification notification) {
        if (notification == null) {
            return null;
        }
        final RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            return null;
        }
        Class<?> remoteViewsClass = contentView.getClass();
        try {
            Map<String, Object> infoMap = new HashMap<String, Object>();
            Field outerFields[] = remoteViewsClass.getDeclaredFields();
            for (int i = 0; i < outerFields.length; i++) {
                if (!outerFields[i].getName().equals("mActions")) {
                    continue;
                }

                outerFields[i].setAccessible(true);
                ArrayList<Object> actions = (ArrayList<Object>) outerFields[i].get(contentView);
                int id = 0;
                for (Object action : actions) {
                    Integer type = null;
                    Object value = null;
                    Field innerFields[] = action.getClass()
                            .getDeclaredFields();
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        if (field.getName().equals("value")) {
                            value = field.get(action);
                            continue;
                        } else if (field.getName().equals("type")) {
                            type = field.getInt(action);
                            continue;
                        }
                    }
                    if (type == null) {
                        continue;
                    }
                    // search text
                    if (!(type == 9 || type == 10)) {
                        continue;
                    }
                    if (id == 0) {
                        infoMap.put("title", value != null ? value.toString() : "");
                    } else if (id == 1) {
                        infoMap.put("text", value != null ? value.toString() : "");
                    } else {
                        infoMap.put(Integer.toString(id), value != null ? value.toString() : null);
                    }
                    id++;
                }
            }

            return infoMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends {"secretKey": stored value} as a JSON body; the response is ignored and a failed
     * request is not retried.
     */
    private void upLoadRingRecord() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("secretKey", SPUtils.getInstance().getString("secretKey"));
        Kalle.post("https://api.example/carApp/app/reminderRecordSave")
                .body(new JsonBody(jsonObject.toJSONString()))
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {

                    }
                });
    }

    private void updateOnlineTime() {
        // Posts with no body and ignores the result.
        Kalle.post("http://api.example/carApp/app/updateOnlineTime")
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {

                    }
                });
    }

    /**
     * Each message reports online time only when a token is stored, then queues message 1 again
     * after 480*60*1000 = 28,800,000 ms, which is eight hours. The chain continues whether or not
     * a token exists, until onDestroy removes message 1.
     */
    private class ApiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!StringUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
                updateOnlineTime();
            }
            this.sendEmptyMessageDelayed(1, 480 * 60 * 1000);
        }
    }

    private void startAlarm() {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, AlarmReceiver.class);
        PendingIntent pi;
        // From S on, a PendingIntent must declare mutability, hence FLAG_IMMUTABLE; earlier
        // versions use FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, REQUEST_CODE, i, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(this, REQUEST_CODE, i, PendingIntent.FLAG_ONE_SHOT);
        }
        // An exact alarm that may fire in idle mode, set 30000 ms past the current wall-clock
        // time.
        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC,
                System.currentTimeMillis() + POLL_INTERVAL, pi);   // 取当前机器时间+30000
    }


    private void cancelAlarm() {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, AlarmReceiver.class);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, REQUEST_CODE, i, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(this, REQUEST_CODE, i, PendingIntent.FLAG_ONE_SHOT);
        }
        alarm.cancel(pi);
    }

    // 该方法为通知被连接的时候调用
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Log.d(TAG, "onListenerConnected");
    }

    // 该函数为服务被断开的时候调用
    @Override
    public void onListenerDisconnected() {
        // Drops the EventBus subscription when the system unbinds the listener; registration
        // happens only in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onListenerDisconnected();
        Log.d(TAG, "onListenerDisconnected");
    }

    @Subscribe
    public void eventBusFun(String args) {
        // Receives every String posted on the default bus, on the poster's thread; only
        // "stopMusic" acts, and other strings are ignored.
        if (args.equals("stopMusic")) { // 停止铃声
            stopMusic();
        }
    }

    /**
     * One player shared by both alert tones; it is null until the first ring and again after
     * stopMusic releases it.
     */
    private MediaPlayer mediaPlayer;

    // 播放报警音乐
    private void playMusic() {
        // Checked again here. A player that is already playing is left alone, so a second alert
        // while ringing neither restarts nor switches the tone.
        boolean ringOpen = SPUtils.getInstance().getInt("accountStatus") == 1;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (!mediaPlayer.isPlaying() && ringOpen) {
            try {
                // reset returns a reused player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
                String ringPath = PathUtils.getExternalAppRingtonesPath() + "/msg.mp3";
                Uri ring;
                // A file msg.mp3 in the app's external ringtones folder overrides the bundled
                // tone.
                if (FileUtils.isFileExists(ringPath)) {
                    ring = Uri.parse(ringPath);
                } else {
                    ring = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bangbang);
                }
                mediaPlayer.setDataSource(getApplicationContext(), ring);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Sets the music stream to its maximum without showing any volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Repeat index 0 loops the pattern from its start: wait 500 ms, then vibrate 1000
                // ms, three times over, until VibrateUtils.cancel in stopMusic.
                VibrateUtils.vibrate(new long[]{500, 1000, 500, 1000, 500, 1000}, 0);
            } catch (Exception e) {
                // On failure the error is only printed; the player stays reset and the vibration
                // never starts.
                e.printStackTrace();
            }
        }
    }

    // 播放挪车报警音乐
    private void playMusic2() {
        boolean ringOpen = SPUtils.getInstance().getInt("accountStatus") == 1;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (!mediaPlayer.isPlaying() && ringOpen) {
            try {
                mediaPlayer.reset();
                // Follows the same flow as playMusic with msg2.mp3 and the same bundled fallback,
                // but leaves the stream volume unchanged.
                String ringPath = PathUtils.getExternalAppRingtonesPath() + "/msg2.mp3";
                Uri ring;
                if (FileUtils.isFileExists(ringPath)) {
                    ring = Uri.parse(ringPath);
                } else {
                    ring = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.bangbang);
                }
                mediaPlayer.setDataSource(getApplicationContext(), ring);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
                VibrateUtils.vibrate(new long[]{500, 1000, 500, 1000, 500, 1000}, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 停止播放报警音乐
    public void stopMusic() {
        // Only a playing player is stopped, released and cleared; a player that never started is
        // kept for the next ring. Vibration is cancelled in either case.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        VibrateUtils.cancel();
    }

    /*
     * 单例
     * */
    public static NotificationService getInstance() {
        if (service == null) {
            service = new NotificationService();
        }
        return service;
    }
}
