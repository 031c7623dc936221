/*
 * Main screen of the app: two bottom-navigation pages held in a non-swiping pager, plus the
 * startup work run on each onStart. onStart fetches a remote config, ensures NotificationService
 * is running, and opens a step-by-step guide dialog when any required setting or permission check
 * fails. The config response fills SPUtils keys and HttpUtils URLs, triggers a delayed
 * forced-update check, and starts up to two ringtone downloads throttled by a shared timestamp.
 * Location is read once on demand: the first non-null fix is stored in latitude/longitude and the
 * listener is then removed.
 */
package com.teltator.carhelper;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaeger.library.StatusBarUtil;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.download.Callback;
import com.teltator.carhelper.bean.TipInfo;
import com.teltator.carhelper.bean.UpdateInfoBean;
import com.teltator.carhelper.http.DialogCallback;
import com.teltator.carhelper.http.HttpUtils;
import com.teltator.carhelper.receiver.BootCompleteReceiver;
import com.teltator.carhelper.service.NotificationService;
import com.teltator.carhelper.utils.AppInstallUtils;
import com.teltator.carhelper.utils.ManufacturerUtil;
import com.teltator.carhelper.widget.GuideDialog;
import com.teltator.carhelper.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private BottomNavigationView bottomNavigation;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private NoScrollViewPager viewpager;
    /**
     * Stay 0.0 until locationUpdates receives a non-null fix, so callers of the getters cannot
     * tell "no fix yet" from a real zero coordinate.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private LocationManager locationManager;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Shared listener for GPS updates; every removeUpdates call in this class passes this same
     * instance, which is what lets them unregister it.
     */
    private LocationListener locationListener = new LocationListener() {
        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            locationUpdates(location);
        }

        /**
         * GPS状态变化时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * GPS开启时触发
         */
        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * GPS禁用时触发
         */
        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Filled by getConfig's success callback and read by downLoadRing/downLoadRing2 in that same
     * callback; null before the first successful config fetch.
     */
    private String ringtonesUrl;
    private String ringtones2Url;
    /**
     * Non-null only while a guide dialog exists; the dismiss listener resets it so the next
     * showGuideDialog rebuilds the step list.
     */
    private GuideDialog guideDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls are paired, and
     * unregistering a receiver that was never registered throws.
     */
    private BootCompleteReceiver bootCompleteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Makes the status bar translucent over the content; the navigation listener later
        // switches its icon mode per page.
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        initView();
        initEvent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        bootCompleteReceiver = new BootCompleteReceiver();
        registerReceiver(bootCompleteReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bootCompleteReceiver);
        super.onDestroy();
    }

    private void initView() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // A null tint list keeps the menu icons' own colors instead of the default tint.
        bottomNavigation.setItemIconTintList(null);
        homeFragment = new HomeFragment();
        meFragment = new MeFragment();
        // List order defines the pager positions: home is index 0 and me is index 1, which
        // initEvent relies on.
        fragmentList.add(homeFragment);
        fragmentList.add(meFragment);
        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // Swiping and page animation are off, so the bottom navigation is the only way to change
        // page.
        viewpager.setCanScroll(false);
        viewpager.setHasScrollAnim(false);
    }

    private void initEvent() {
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Maps each menu id to its pager index and status bar mode: dark icons on home
                // (0), light icons on mine (1). Returning true marks the item as selected.
                if (item.getItemId() == R.id.menu_home) {
                    StatusBarUtil.setDarkMode(MainActivity.this);
                    viewpager.setCurrentItem(0);
                } else if (item.getItemId() == R.id.menu_mine) {
                    StatusBarUtil.setLightMode(MainActivity.this);
                    viewpager.setCurrentItem(1);
                }
                return true;
            }
        });
    }

    /**
     * Called from every onStart, so the config is refetched each time the activity becomes
     * visible.
     */
    private void getConfig() {
        Kalle
                .post("http://carapp.example/carApp/app/getConfig")
                .perform(new DialogCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        ringtonesUrl = jsonObject.getString("ringtones");
                        ringtones2Url = jsonObject.getString("ringtones2");
                        // share_link and instructions are written to SPUtils as-is, which stores
                        // whatever the server returned for those keys.
                        SPUtils.getInstance().put("share_link"
                                , jsonObject.getString("share_link"));
                        SPUtils.getInstance().put("instructions"
                                , jsonObject.getString("instructions"));
                        String interceptNum = jsonObject.getString("intercept_num");
                        // The value is split on a literal "|": "123|text" stores intercept_num
                        // "123" and intercept_content "text". Without a "|" only intercept_num is
                        // written, and any earlier intercept_content stays in SPUtils.
                        if (!StringUtils.isEmpty(interceptNum)) {
                            String[] splits = interceptNum.split("\\|");
                            SPUtils.getInstance().put("intercept_num"
                                    , splits[0]);
                            if (splits.length > 1) {
                                SPUtils.getInstance().put("intercept_content"
                                        , splits[1]);
                            }
                        }
                        //更新key链接和商店链接
                        String keyLink1 = jsonObject.getString("keyLink1");
                        // Empty values leave the current HttpUtils.KEY_URL and SHOP_URL unchanged,
                        // so the server can omit them.
                        if (!StringUtils.isEmpty(keyLink1)) {
                            HttpUtils.KEY_URL = keyLink1;
                        }
                        String keyLink2 = jsonObject.getString("keyLink2");
                        if (!StringUtils.isEmpty(keyLink2)) {
                            HttpUtils.SHOP_URL = keyLink2;
                        }
                        //版本更新
                        UpdateInfoBean updateInfoBean = JSONObject.parseObject(
                                jsonObject.getString("app_version"), UpdateInfoBean.class);
                        // The version comparison runs on the UI thread 3000 ms after the response.
                        // Both sides are integers: the server version string is flattened by
                        // formatVersionCode before comparing with the installed version code.
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (formatVersionCode(updateInfoBean.getVersion()) > AppUtils.getAppVersionCode()) {
                                    update(updateInfoBean);
                                }
                            }
                        }, 3000);
                        // Both downloads start in the same callback. Each is skipped on its own if
                        // the 48-hour throttle has not passed or its URL is empty.
                        downLoadRing();
                        downLoadRing2();
                    }

                    @Override
                    protected void onFailed(String message) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing the activity, so Back never
        // destroys this screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("MainonStart");
        // Cleared on every start and on each new intent, so the flag is false whenever this screen
        // comes to the front.
        MyApplication.isTest = false;
        getConfig();
        // Starts the service when it is not running. Otherwise it posts the string event
        // "stopMusic" on the default EventBus for any subscriber registered for String events.
        if(!ServiceUtils.isServiceRunning(NotificationService.class)){
            startService();
        }else{
            EventBus.getDefault().post("stopMusic");
        }
        boolean is12123AppInstall = is12123AppInstall();
        boolean autoStartPermissionEnabled = isAutoStartPermissionEnabled(this);
        boolean ignoringBatteryOptimizations = isIgnoringBatteryOptimizations(this);
        boolean notificationEnabled = isNotificationEnabled(this);
        boolean notificationListenerEnabled = isNotificationListenerEnabled(this);
        // The guide dialog opens if any of the five checks fails, and it opens again on each
        // onStart until all of them pass.
        if (!is12123AppInstall || !autoStartPermissionEnabled
                || !ignoringBatteryOptimizations || !notificationEnabled || !notificationListenerEnabled) {
             showGuideDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyApplication.isTest = false;
        LogUtils.d("MainonNewIntent");
    }

    private void startService() {
        // From API 26 a background-start of a plain service can be refused, so
        // startForegroundService is used. The platform then requires the service to call
        // startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(this, NotificationService.class);
            startForegroundService(serviceIntent);
        } else {
            startService(new Intent(this, NotificationService.class));
        }
    }

    private void showActivity(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        startActivity(launchIntent);
    }

    /**
     * 跳转到指定应用的指定页面
     */
    private void showActivity(@NonNull String packageName, @NonNull String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Requests ACCESS_FINE_LOCATION first if it is missing. initLocationManager runs only after a
     * grant; a denial does nothing.
     */
    public void initGPS() {
        if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    initLocationManager();
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                }
            }).request();
        } else {
            initLocationManager();
        }
    }

    /**
     * One-shot handler: the first non-null location is stored and the shared listener is
     * unregistered, so later GPS updates stop arriving. A null location only logs and keeps the
     * listener registered.
     */
    public void locationUpdates(Location location) {
        if (location != null) {
            Log.d(TAG, "您的位置信息：" + "\n经度：" + location.getLongitude() + "\n纬度："
                    + location.getLatitude());
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } else {
            Log.d(TAG, "没有获取到GPS信息");
        }
    }
    /**
     * Registers GPS updates first, then reads the last known fix from the best enabled provider.
     * If that fix is non-null, locationUpdates stores it and immediately removes the
     * just-registered listener, so a cached fix ends the request at once.
     */
    private void initLocationManager() {
        // 获取 LocationManager 服务
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 监听位置变化. gps每1秒更新一次。
        // 需要位置移动10米以上的距离才触发。
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
                10, locationListener);
        // These criteria only choose which provider's cached location to read. The live updates
        // above always use the GPS provider.
        Criteria criteria = new Criteria();
        // 低精度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 不要求海拔
        criteria.setAltitudeRequired(false);
        // 不要求方位
        criteria.setBearingRequired(false);
        // 允许有花费
        criteria.setCostAllowed(true);
        // 低功耗
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria, true);
        // getBestProvider(criteria, true) considers only enabled providers and can return null, so
        // GPS is the fallback name.
        if (StringUtils.isEmpty(provider)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        locationUpdates(location);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates whenever the activity leaves the foreground, including an in-flight
        // request started by initGPS or getLongitude.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * The APK name, download URL and icon are fixed. The bean supplies the version code (through
     * formatVersionCode) and the description shown to the user. Forced upgrade is set on the
     * configuration.
     */
    private void update(UpdateInfoBean bean) {
        UpdateConfiguration configuration = new UpdateConfiguration();
        // 强制更新
        configuration.setForcedUpgrade(true);
        DownloadManager manager = DownloadManager.getInstance(this);
        manager.setApkName("carhelper.apk")
                .setApkUrl("http://carapp.example/carApp/profile/upload/carhelper.apk")
                .setSmallIcon(R.mipmap.ic_app_logo)
                .setApkVersionCode(formatVersionCode(bean.getVersion()))
                .setConfiguration(configuration)
                .setApkDescription(bean.getInfo())
                .download();
    }

    /**
     * Runs a new location request first, so a cached fix can update longitude before it is
     * returned. getLatitude only returns the stored value. Location permission is not checked on
     * this path.
     */
    public double getLongitude() {
        initLocationManager();
        return longitude;
    }
    public double getLatitude() {

        return latitude;
    }

    /**
     * Removes every dot and parses the rest: "1.2.3" becomes 123 and "2.10" becomes 210. Any other
     * non-digit character makes Integer.parseInt throw NumberFormatException.
     */
    private int formatVersionCode(String version) {
        return Integer.parseInt(version.replace(".", ""));
    }

    /**
     * Only this download's onFinish writes lastRingTime. downLoadRing2 reads the same timestamp,
     * so its throttle is reset by this download's success, not its own.
     */
    private void downLoadRing() {
        if (!needUpdateRing()) {
            return;
        }
        if (StringUtils.isEmpty(ringtonesUrl)) {
            return;
        }
        Callback callback = new Callback() {
            @Override
            public void onStart() {

            }

            @UiThread
            @Override
            public void onFinish(String path) {
                // Saves the completion time, which makes needUpdateRing return false for the next
                // 48 hours.
                SPUtils.getInstance().put("lastRingTime", System.currentTimeMillis());
                LogUtils.d("mp3:" + path);
            }

            @Override
            public void onException(Exception e) {
                LogUtils.d("mp3:" + e.getMessage());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onEnd() {
            }
        };
        // Saves to the app's external ringtones directory under the fixed name msg.mp3;
        // downLoadRing2 uses the same directory with msg2.mp3.
        Kalle.Download.get(ringtonesUrl)
                .directory(PathUtils.getExternalAppRingtonesPath())
                .fileName("msg.mp3")
                .perform(callback);
    }

    private void downLoadRing2() {
        if (!needUpdateRing()) {
            return;
        }
        if (StringUtils.isEmpty(ringtones2Url)) {
            return;
        }
        Callback callback = new Callback() {
            @Override
            public void onStart() {

            }

            @UiThread
            @Override
            public void onFinish(String path) {
                LogUtils.d("msg2mp3:" + path);
            }

            @Override
            public void onException(Exception e) {
                LogUtils.d("msg2mp3:" + e.getMessage());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onEnd() {
            }
        };
        Kalle.Download.get(ringtones2Url)
                .directory(PathUtils.getExternalAppRingtonesPath())
                .fileName("msg2.mp3")
                .perform(callback);
    }

    /**
     * Gets whole hours between now and the saved time. If nothing was ever saved, the default of 0
     * gives a huge span and a download is allowed. Example: a save 47 h ago returns false, and one
     * 49 h ago returns true.
     */
    private boolean needUpdateRing() {
        long lastRingTime = SPUtils.getInstance().getLong("lastRingTime", 0);
        long timeSpan = TimeUtils.getTimeSpan(System.currentTimeMillis(), lastRingTime, TimeConstants.HOUR);
        return timeSpan >= 48;
    }

    private boolean is12123AppInstall() {
        return AppInstallUtils.is12123AppInstalled(this);
    }

    /**
     * Checks whether this app may post notifications at all; this is separate from
     * notification-listener access below.
     */
    private boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        return managerCompat.areNotificationsEnabled();
    }

    /**
     * Passes only when the user has granted this package notification-listener access in system
     * settings.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        Set<String> enablePackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (enablePackages.contains(pkgName)) {
            return true;
        }
        return false;
    }

    private boolean hasBootPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long ts = System.currentTimeMillis();
            List<UsageStats> statsList = usageStats.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts
                    - 1000 * 1000, ts);
            if (statsList != null && statsList.size() > 0) {
                for (UsageStats u : statsList) {
                    if (u.getPackageName().equals(context
                            .getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the RECEIVE_BOOT_COMPLETED permission through the normal runtime permission check.
     */
    private boolean isAutoStartPermissionEnabled(Context context) {
        int ret = ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isAllowBackup() {
        PackageManager pm = getPackageManager();
        ApplicationInfo pi;
        try {
            pi = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return (pi.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
    }

    private boolean isAutoProtectedPermissionPageExist() {
        boolean autoProtectedPermissionPageExist = true;
        String packageName = getPackageName();
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + packageName);
        localIntent.setData(uri);
        if (!TextUtils.isEmpty(packageName)) {
            autoProtectedPermissionPageExist = true;
        } else if (getPackageManager()
                .resolveActivity(localIntent, 0) != null)
            autoProtectedPermissionPageExist = true;
        else
            autoProtectedPermissionPageExist = false;
        return autoProtectedPermissionPageExist;
    }

    private boolean isBackgroundRestricted(Context context) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return am.isBackgroundRestricted();
    }

    // 是否已经设置了忽略电池优化
    private boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Builds the tip list once per dialog lifetime. The same instance is shown again until it is
     * dismissed, which avoids stacking duplicate dialogs on repeated onStart calls.
     */
    private void showGuideDialog() {
        if (guideDialog == null) {
            List<TipInfo> list = new ArrayList<>();

            TipInfo tipInfo = new TipInfo("设置引导", "为保证软件正常运行，请按以下引导检查权限或打开相应设置（如忘记操作，可重新点击检查按钮进行提示或者在我的界面查看文字操作指引）：\n" +
                    "步骤一：请您确认手机上是否安装有“交管12123”app，如已安装，请点击“前往检查”检查其通知权限。\n" +
                    "未安装车主请先到应用市场下载安装登录后再返回过来点击点击“前往检查”检查其通知权限", false);
            TipInfo tipInfo2 = new TipInfo("设置引导", "步骤二: 开始检查信息通知权限是否打开", false);
            TipInfo tipInfo3 = new TipInfo("设置引导", "步骤三：开始设置操作联动“交管12123”平台权限，点击“前往设置”", false);
            TipInfo tipInfo4 = new TipInfo("自启动设置", "步骤四：为保证1213车助手时刻联动守护，下面引导开启自启动权限，点击“前往设置”", false);
            TipInfo tipInfo5 = new TipInfo("", "步骤五：1213车助手响铃语音提醒耗电极低，可忽略不计，请点击下方忽略电池优化后再点击“下一步”操作", false);
            list.add(tipInfo);
            list.add(tipInfo2);
            list.add(tipInfo3);
            list.add(tipInfo4);
            list.add(tipInfo5);
            // Devices matched by ManufacturerUtil get seven steps (an extra background-power
            // step); all others get six. In both lists only the final TipInfo is created with
            // true.
            if (ManufacturerUtil.isVivo() || ManufacturerUtil.isOnePlus()) {
                //vivo 一加
                TipInfo tipInfoVV = new TipInfo("", "步骤六：为防止软件许久不用被系统退出，请将“允许后台高耗电”右侧按钮打开,并在桌面上已打开的应用程序里选择本软件，按压下拉滑动使其锁定在桌面，防止被手动一键清除。", false);
                TipInfo tipInfoVV2 = new TipInfo("", "步骤七：接下来将为您测试模拟联动交管平台呼叫响铃语音提醒挪车功能，部分情况如未响铃可尝试重启手机再点击首页的“模拟提醒测试”。另请最好每次停好车后记得再次点击打开下本软件，以防许久不用的某种情况导致客户端未在网联动。", true);
                list.add(tipInfoVV);
                list.add(tipInfoVV2);
            } else {
                TipInfo tipInfo6 = new TipInfo("", "步骤六，接下来将为您测试模拟联动交管平台呼叫响铃语音提醒挪车功能，部分情况如未响铃可尝试重启手机再点击首页的“模拟提醒测试”。另请最好每次停好车后记得再次点击打开下本软件，以防许久不用的某种情况导致客户端未在网联动。", true);
                list.add(tipInfo6);
            }

            guideDialog = new GuideDialog(this, list);
            // Clearing the field on dismiss means the next onStart builds a fresh dialog, so the
            // manufacturer branch is checked again.
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    guideDialog = null;
                }
            });
        }
        guideDialog.show();
    }
}
