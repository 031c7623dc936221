/*
 * Drives NotificationService by handing it notifications directly, then checks through Robolectric
 * shadows whether it rings, wakes the screen, vibrates, posts its own notifications and saves
 * records on the test backend. Setup signs in and opens MainActivity until account status 1 is
 * stored, and only then builds the service, so each test starts with an active account and a
 * token. The post helper ties a notification to the backend call it causes. Tests whose
 * notification makes no call, or that run offline, call onNotificationPosted and await themselves.
 */
package com.teltator.carhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.teltator.carhelper.receiver.AlarmReceiver;
import com.teltator.carhelper.service.MusicService;
import com.teltator.carhelper.service.NotificationService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The alarm: NotificationService hears a notification (the test hands it over, as Android
 * would), asks the backend, and rings.
 */
public class AlarmTest extends AppTest {

    /**
     * Contains one of the keywords the backend config stores as intercept_content, so the text
     * rule holds whenever the title carries an intercept number.
     */
    private static final String TRAFFIC = "您的小汽车未按规定停放，请立即驶离";
    private final Context context = RuntimeEnvironment.getApplication();
    private NotificationService service;

    @Before
    public void startService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn(0, 1, "2099-01-01 00:00:00");
        startMain();
        await(() -> SPUtils.getInstance().getInt("accountStatus") == 1);
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    private static StatusBarNotification notification(String pkg, CharSequence title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).setSmallIcon(R.mipmap.app_logo_small).build();
        return new StatusBarNotification(pkg, pkg, 7, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    /**
     * Hands the notification to the service and waits until its backend call has come back.
     */
    private void post(String pkg, String title, String text) {
        // Clearing onlineTime makes the wait end only on a report made after this notification. A
        // notification that makes no backend call would time out here, which is why some tests
        // skip post.
        backend.account.remove("onlineTime");
        service.onNotificationPosted(notification(pkg, title, text));
        await(() -> backend.account.containsKey("onlineTime"));
        // Keeps the main looper running for half a second of real time after the reply, so a later
        // assertFalse(ringing()) sees what the service did rather than passing too early.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    private boolean ringing() {
        return player() != null && player().isPlaying();
    }

    private Notification posted(int id) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void trafficNotificationWakesRingsNotifiesAndRecords() {
        shadowOf(context.getSystemService(PowerManager.class)).turnScreenOn(false);
        post("com.tmri.app.main", "交管12123", TRAFFIC);
        await(this::ringing);
        assertTrue(player().isLooping());
        // The ringtone folder is emptied before each test, so the tone bundled as a raw resource
        // is the one played.
        assertEquals(DataSource.toDataSource(context, Uri.parse("android.resource://com.teltator.carhelper/" + R.raw.bangbang)),
                shadowOf(player()).getDataSource());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
        // Id 1 carries the alarm notification; its removal below stops both sound and vibration.
        assertEquals("紧急通知，尽快处理吧（点击可结束响铃）", posted(1).extras.getString(Notification.EXTRA_TEXT));
        await(() -> backend.records.size() == 1);
        assertEquals(0, backend.records.get(0).getIntValue("keyType"));
        assertTrue("the secret key goes over https", backend.overTls.contains("reminderRecordSave"));

        service.onNotificationRemoved(notification("com.teltator.carhelper", "1213车助手", ""));
        assertFalse(ringing());
        assertFalse(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void moveCarTextPlaysTheSecondRingtoneUntilStopMusic() {
        // Any content works because the media provider makes every source playable; with this file
        // present the move-car text plays it.
        String ring2 = PathUtils.getExternalAppRingtonesPath() + "/msg2.mp3";
        FileIOUtils.writeFileFromString(ring2, "tone");
        post("com.android.mms", "12122", "您的车辆阻碍通行，请尽快挪车");
        await(this::ringing);
        assertEquals(DataSource.toDataSource(context, Uri.parse(ring2)), shadowOf(player()).getDataSource());
        EventBus.getDefault().post("stopMusic");
        assertFalse(ringing());
        // A different text from the first, so the rule against the same text within 3 minutes does
        // not block it.
        post("com.android.mms", "12122", "您的车辆违停，请尽快驶离");
        await(this::ringing);
        NotificationService.getInstance().stopMusic();
        assertFalse("the running service stops", ringing());
        await(() -> backend.records.size() == 2);
    }

    @Test
    public void smsRingsOfflineAndWithAStyledTitle() {
        // Both proxy ports point at port 1, so no request completes and post's wait could not end;
        // the ring does not depend on the backend answering.
        offline();
        service.onNotificationPosted(notification("com.android.mms", "12122", "您的车辆阻碍通行，请尽快挪车"));
        await(this::ringing);
        service.stopMusic();
        SpannableString title = new SpannableString("12123");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        // A bold span on the title and a different messaging package still ring, so the title is
        // matched as plain text.
        service.onNotificationPosted(notification("com.google.android.apps.messaging", title, TRAFFIC));
        await(this::ringing);
    }

    @Test
    public void missingTrafficAppIsRemindedOnceBesideTheForegroundNotification() {
        // Neither number nor text matches, yet with the traffic app not installed the service
        // posts a reminder under id 4; id 3 stays with the foreground notification.
        post("com.android.mms", "10086", "话费账单");
        Notification reminder = posted(4);
        assertEquals("为保证API接口报警挪车及时，请车主先下载并登录“交管12123”app", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertNull("the foreground notification's id is left to it", posted(3));
        context.getSystemService(NotificationManager.class).cancel(4);
        // The app's own reminder, fed back after being cancelled, must not cause another one.
        service.onNotificationPosted(new StatusBarNotification("com.teltator.carhelper", "com.teltator.carhelper", 4, null, 0, 0,
                reminder, Process.myUserHandle(), null, 0));
        assertNull("its own reminder posts no other", posted(4));
    }

    @Test
    public void wizardTestRingsWithoutNotificationOrRecord() {
        // The notification comes from the app's own package; the service clears the flag once it
        // has rung and saves no record.
        MyApplication.isTest = true;
        post("com.teltator.carhelper", "交管12123", TRAFFIC);
        await(this::ringing);
        assertNull(posted(1));
        assertFalse(MyApplication.isTest);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(backend.records.isEmpty());
    }

    @Test
    public void nothingRingsUnlessEveryRuleHolds() {
        // Each case below still reaches the backend, so post's wait ends; only the ring is
        // withheld.
        post("com.tmri.app.main", "交管", TRAFFIC);
        assertFalse("title without an intercept number", ringing());
        post("com.tmri.app.main", "交管12123", "您的违法记录已处理");
        assertFalse("text without a keyword", ringing());
        SPUtils.getInstance().put("accountStatus", 2);
        post("com.tmri.app.main", "交管12123", TRAFFIC);
        assertFalse("account not active", ringing());
        SPUtils.getInstance().put("accountStatus", 1);
        SPUtils.getInstance().remove("token");
        post("com.tmri.app.main", "交管12123", TRAFFIC);
        assertFalse("no token", ringing());
        SPUtils.getInstance().put("token", "token1");
        post("com.tmri.app.main", "交管12123", TRAFFIC);
        await(this::ringing);
        service.stopMusic();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        post("com.tmri.app.main", "交管12123", TRAFFIC);
        assertFalse("the same text within 3 minutes", ringing());
        backend.account.remove("onlineTime");
        // A package the service does not watch: no backend call follows, so post would time out;
        // after two more minutes neither a ring nor a report has appeared.
        service.onNotificationPosted(notification("com.tencent.mm", "12123", TRAFFIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse("another app", ringing() || backend.account.containsKey("onlineTime"));
    }

    @Test
    public void serviceRunsInForegroundReportsOnlineTimeAndComesBack() {
        await(() -> backend.account.containsKey("onlineTime"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        // The service's own thread may already have taken the notification down: its id and channel stay.
        assertEquals(3, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("强提醒通知", context.getSystemService(NotificationManager.class).getNotificationChannel("100").getName());
        await(() -> shadowOf(service).isForegroundStopped());

        backend.account.remove("onlineTime");
        // Eight hours of looper time bring another onlineTime report, so the report repeats on the
        // main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
        await(() -> backend.account.containsKey("onlineTime"));

        // Destroying the service schedules an alarm whose PendingIntent targets AlarmReceiver, and
        // that receiver starts the service again.
        service.onDestroy();
        Intent alarm = shadowOf(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        new AlarmReceiver().onReceive(context, alarm);
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void musicServiceBinderPlaysTheRing() {
        MusicService music = Robolectric.buildService(MusicService.class).create().get();
        // The service's conn receives MusicService's binder as if a bind had succeeded; that alone
        // starts a looping player there.
        service.conn.onServiceConnected(new ComponentName(context, MusicService.class), music.onBind(null));
        MediaPlayer player = ReflectionHelpers.getField(music, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }
}
