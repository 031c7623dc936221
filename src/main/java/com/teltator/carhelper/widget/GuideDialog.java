/*
 * Walks the user through a fixed sequence of setup steps, one TipInfo per step, in a dialog that
 * cannot be cancelled and that speaks its instructions through TextToSpeech. mIndex holds the
 * current step; the previous and next buttons move it and call switchTipInfo to redraw the text
 * and buttons. The setting button opens a system settings screen chosen by the step, speaks
 * guidance, and marks that step's TipInfo as passable (canNext), which hides nextBtnFalse, a
 * button that only shows a reminder toast. On the last step, next re-toggles the notification
 * listener component, posts a sample notification, shuts TTS down and dismisses the dialog.
 */
package com.teltator.carhelper.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.teltator.carhelper.MainActivity;
import com.teltator.carhelper.MyApplication;
import com.teltator.carhelper.R;
import com.teltator.carhelper.bean.TipInfo;
import com.teltator.carhelper.service.NotificationService;
import com.teltator.carhelper.utils.AppInstallUtils;
import com.teltator.carhelper.utils.ManufacturerUtil;

import java.util.List;
import java.util.Locale;

/**
 * Back presses and outside touches are disabled, so within this class the only way out is the next
 * button on the final step.
 */
public class GuideDialog extends AppCompatDialog {

    private SuperButton previousBtn;
    private SuperButton settingBtn;
    private SuperButton nextBtn;
    private SuperButton nextBtnFalse;
    private AppCompatTextView contentTv;
    private List<TipInfo> mTips;
    /**
     * Stays -1 until updateTips finds a non-empty list, then becomes 0; with a null or empty list
     * the previous button's mIndex > 0 check never passes.
     */
    private int mIndex = -1;
    private TextToSpeech tts;
    /**
     * 0 until the step-0 setting button is pressed; then 1 if the external app was not found and 2
     * if it was. Only 2 unlocks step 0.
     */
    private int doubleConfirm = 0;
    private GuideDialog guideDialog;

    public GuideDialog(Context context, List<TipInfo> tips) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_guide);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Views must be bound before updateTips, because updateTips skips showing the first tip
        // while contentTv is null.
        initViews();
        // Only sets the text of the first tip; switchTipInfo is not called here, so button states
        // and nextBtnFalse keep their layout defaults until the first navigation.
        updateTips(tips);
        // The engine starts asynchronously; setTTSConfig runs only later, inside onInit.
        initTTS();
    }

    private void initViews() {
        previousBtn = findViewById(R.id.sb_previous);
        settingBtn = findViewById(R.id.sb_setting);
        nextBtn = findViewById(R.id.sb_next);
        nextBtnFalse = findViewById(R.id.sb_next_false);
        contentTv = findViewById(R.id.tv_content);
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At step 0 this does nothing, so the index never goes below 0.
                if (mIndex > 0) {
                    mIndex--;
                    switchTipInfo(mIndex);
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances while not on the last index. With 7 tips, mIndex 5 becomes 6; the next
                // click at 6 takes the else-if branch instead.
                if (mIndex < mTips.size() - 1) {
                    mIndex++;
                    switchTipInfo(mIndex);
                } else if (mIndex == mTips.size() - 1) {
                    // Runs before the sample notification is posted, so the listener binding is
                    // refreshed first.
                    toggleNotificationListenerService(getContext());
                    MyApplication.isTest = true;
                    // 模拟接收结束任务警告通知，仅测试
                    NotificationChannel notificationChannel = new NotificationChannel(getContext().getPackageName(), "测试体验", NotificationManager.IMPORTANCE_HIGH);
                    // The channel id and the builder's channel id are both the package name, so
                    // this builder posts into the channel created just before notify below.
                    Notification.Builder builder = new Notification.Builder(getContext(), getContext().getPackageName());
                    String title = "交管12123";
                    String content = "您的小汽车未按规定停放，请立即驶离（API端口测试，点击可结束联动警报）";
                    builder.setContentTitle(title);
                    builder.setContentText(content);
                    builder.setAutoCancel(true);
                    builder.setSmallIcon(R.mipmap.app_logo_small);
                    Intent mainIntent = new Intent(getContext().getApplicationContext(), MainActivity.class);
                    mainIntent.putExtra("body", "测试消息");
                    mainIntent.putExtra("music", false);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // request code 1000, so a tap always delivers body and music=false to
                    // MainActivity.
                    PendingIntent mainPendingIntent = PendingIntent.getActivity(getContext(), 1000, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(mainPendingIntent);
                    Notification notification = builder.build();
                    NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                    // Notification id 2 is fixed, so repeating the test replaces the earlier
                    // sample instead of stacking a new one.
                    notificationManager.notify(2, notification);

                    // The engine is shut down before dismiss because this is the dialog's only
                    // exit path; no speak call can follow it.
                    releaseTTS();
                    dismiss();
                }
            }
        });
        //前往设置
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndex == 0) {
                    //检查12123是否安装
                    if (is12123AppInstall()) {
                        // Set only when the app is installed; this value is what unlocks step 0 in
                        // the check further down.
                        doubleConfirm = 2;
                        openNotificationSettings("com.tmri.app.main");
                        tts.speak("请确保允许通知按钮为打开状态，检查后返回设置引导界面进行下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        // 1 keeps step 0 locked. The user has to come back and press the setting
                        // button again after installing.
                        doubleConfirm = 1;
                        Toast.makeText(getContext(), "还未安装“交管12123”app,请您先去安装", Toast.LENGTH_SHORT).show();
                        //跳转到应用商店下载12123app
                        gotoMarket();
                        tts.speak("请选择交管1 2 1 2 3app下载，下载后请先登录本人车辆信息， ，然后再返回到1 2 1 3车助手继续进行设置", TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                } else if (mIndex == 1) {
                    //车助手不做是否安装判断
                    openNotificationSettings();
                    tts.speak("请确保允许通知按钮为打开状态，检查后返回设置引导界面进行下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                } else if (mIndex == 2) {
                    openNotificationListenSettings();
                    tts.speak("请找到并点击车助手右侧按钮，在跳出的窗口里点击允许。然后返回设置引导界面点击下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                } else if (mIndex == 3) {
                    Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    // For the vendors listed here the general settings screen is opened; every
                    // other device gets this app's details page.
                    if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHONOR() || ManufacturerUtil.isMeizu() || ManufacturerUtil.isOnePlus() || ManufacturerUtil.isNubia() || ManufacturerUtil.isSamSung()) {
                        ActivityUtils.startActivity(settingsIntent);
                    } else {
                        AppUtils.launchAppDetailsSettings();
                    }
                    playAutoStartTTS();
                } else if (mIndex == 4) {
                    //电池优化
                    requestIgnoreBatteryOptimizations();
                    // Only this vendor check gets spoken guidance; other devices get a toast, and
                    // nothing is spoken.
                    if (ManufacturerUtil.isXiaomi()) {
                        tts.speak("请在打开的页面中选则无限制。然后返回设置引导界面点击下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        Toast.makeText(getContext(), "已开启", Toast.LENGTH_SHORT).show();
                    }

                } else if (mIndex == 5) {
                    //电量
                    AppUtils.launchAppDetailsSettings();
                    tts.speak("请点击“电量“选项进入，为防止软件许久不用被系统退出，请将“允许后台高耗电”右侧按钮打开。" +
                            "打开后，请现在返回到手机桌面。" +
                            "在手机桌面最底部向上滑动，在看到当前已打开的应用软件列表里找到本软件，" +
                            "然后按住下拉滑动，当看到软件右上角出现一个小锁标志后，证明软件已经锁定。" +
                            "操作完成该步骤后再返回打开本软件继续下一步操作。", TextToSpeech.QUEUE_FLUSH, null, null);

                }
                // Step 0 unlocks only after the installed check succeeded. Every other step
                // unlocks on any press of the setting button, whether or not the user changed a
                // setting.
                if (mIndex == 0) {
                    if (doubleConfirm == 2){
                        mTips.get(mIndex).setCanNext(true);
                        nextBtnFalse.setVisibility(View.GONE);
                    }
                }else{
                    mTips.get(mIndex).setCanNext(true);
                    nextBtnFalse.setVisibility(View.GONE);
                }

            }
        });

        nextBtnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "您还未进行本步骤的检查设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void gotoMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=" + "交管12123"));
        // resolveActivity returns null when no installed activity handles the market: scheme;
        // returning early avoids startActivity failing on a missing target.
        ComponentName cn = intent.resolveActivity(getContext().getPackageManager());
        if (cn == null) {// 不存在应用市场
            return;
        } else {
            ActivityUtils.startActivity(intent);
        }
    }

    /**
     * 弹出系统App通知设置，可以设置通知行为
     */
    private void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackageName());
        // Opens the notification settings of this app itself, while the overload below takes any
        // package name.
        getContext().startActivity(intent);
    }

    private void openNotificationSettings(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        getContext().startActivity(intent);
    }

    // 通过系统方式请求将应用加入电池优化白名单
    private void requestIgnoreBatteryOptimizations() {
        // The system request dialog may be missing or refused on some devices; the exception is
        // only logged, so the guide keeps running.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNotificationListenSettings() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            // Failures to open the listener-access screen are logged rather than crashing the
            // dialog.
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleNotificationListenerService(Context context) {
        PackageManager pm = context.getPackageManager();
        // Disabling and then re-enabling NotificationService with DONT_KILL_APP makes the system
        // drop and re-create its binding to the listener, without killing the app process.
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 检查12123交管app是否已经安装
     *
     * @return 是否安装12123
     */
    private boolean is12123AppInstall() {
        return AppInstallUtils.is12123AppInstalled(getContext());
    }

    /**
     * Builds and shows the dialog in one call. The list is kept by reference, so setCanNext calls
     * change the caller's TipInfo objects.
     */
    public static void showTips(Context context, List<TipInfo> list) {
        GuideDialog dialog = new GuideDialog(context, list);
        dialog.show();
    }

    /**
     * 更新问题
     *
     * @param tips 问题列表
     */
    private void updateTips(List<TipInfo> tips) {
        mTips = tips;
        // A null or empty list leaves mIndex at -1 and the text unchanged.
        if (mTips != null && mTips.size() > 0) {
            if (contentTv != null) {
                mIndex = 0;
                TipInfo descriptionInfo = mTips.get(0);
                showRichText(descriptionInfo);
            }
        }
    }

    /**
     * 切换问题
     *
     * @param index 要显示的问题序号
     */
    private void switchTipInfo(int index) {
        if (mTips != null && mTips.size() > 0) {
            // An out-of-range index leaves the text and buttons untouched.
            if (contentTv != null && index >= 0 && index <= (mTips.size() - 1)) {
                TipInfo descriptionInfo = mTips.get(index);
                showRichText(descriptionInfo);
                // Buttons are set from the position. With 7 tips: 0 disables previous, 4 shows the
                // battery text, 6 hides setting and relabels next as the test action, and other
                // positions get the generic settings label.
                if (index == 0) {
                    previousBtn.setEnabled(false);
                    nextBtn.setEnabled(true);
                    nextBtn.setText("下一步");
                    settingBtn.setVisibility(View.VISIBLE);
                    settingBtn.setText("前往检查");
                } else if (index == 1) {
                    previousBtn.setEnabled(true);
                    nextBtn.setEnabled(true);
                    nextBtn.setText("下一步");
                    settingBtn.setVisibility(View.VISIBLE);
                    settingBtn.setText("前往检查");
                } else if (index == 4) {
                    previousBtn.setEnabled(true);
                    nextBtn.setEnabled(true);
                    nextBtn.setText("下一步");
                    settingBtn.setVisibility(View.VISIBLE);
                    settingBtn.setText("忽略电池优化");
                } else if ((ManufacturerUtil.isOnePlus() || ManufacturerUtil.isVivo()) && mIndex == 5) {
                    previousBtn.setEnabled(true);
                    nextBtn.setEnabled(true);
                    nextBtn.setText("下一步");
                    settingBtn.setVisibility(View.VISIBLE);
                    settingBtn.setText("前往检查");
                } else if (index == mTips.size() - 1) {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift on the last step.
                    settingBtn.setVisibility(View.INVISIBLE);
                    previousBtn.setEnabled(true);
                    nextBtn.setEnabled(true);
                    nextBtn.setText("模拟提醒测试");
                } else {
                    previousBtn.setEnabled(true);
                    nextBtn.setEnabled(true);
                    nextBtn.setText("下一步");
                    settingBtn.setVisibility(View.VISIBLE);
                    settingBtn.setText("前往设置");
                }
            }
        }
        // Uses the stored per-step flag, so going back to a step that was already unlocked keeps
        // next usable.
        if (mTips.get(mIndex).isCanNext()){
            nextBtnFalse.setVisibility(View.GONE);
        }else{
            nextBtnFalse.setVisibility(View.VISIBLE);
        }
    }

    private void showRichText(TipInfo descriptionInfo) {
        contentTv.setText(descriptionInfo.getContent());
    }

    /**
     * 初始化文字转语音
     */
    private void initTTS() {
        // The application context is passed, so the engine does not hold the dialog's context. The
        // result reaches onInit later, on the callback.
        tts = new TextToSpeech(getContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    LogUtils.d("TTS初始化成功");
                    setTTSConfig();

                } else {
                    LogUtils.d("TTS初始化失败");
                }
            }
        });

    }

    /**
     * 设置TTS
     */
    private void setTTSConfig() {
        if (tts != null) {
            // 设置朗读语言
            int supported = tts.setLanguage(Locale.CHINESE);
            // If Chinese is unavailable the speech rate is left at its default, but speak calls
            // still go ahead.
            if ((supported == TextToSpeech.LANG_MISSING_DATA) || (supported == TextToSpeech.LANG_NOT_SUPPORTED)) {
                LogUtils.d("不支持中文或缺少数据");
            } else {
                // 设置语速
                tts.setSpeechRate(1.0f);
            }
        }
    }

    /**
     * 释放TTS引擎
     */
    private void releaseTTS() {
        if (tts != null) {
            // stop cuts off any utterance in progress; shutdown then frees the engine, and this
            // instance must not be used again.
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * 集中播放提示语音
     */
    private void playNotifyListenerTTS() {
        String ttsContent = "";
        // Some vendor branches leave the text empty, so speak is called with an empty string and
        // QUEUE_FLUSH only cancels the current utterance.
        if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHONOR()) {
            ttsContent = "";
        } else if (ManufacturerUtil.isOppo()) {
            ttsContent = getContext().getString(R.string.permission_notification_listener_oppo);
        } else if (ManufacturerUtil.isVivo()) {
            ttsContent = getContext().getString(R.string.permission_notification_listener_vivo);
        } else if (ManufacturerUtil.isXiaomi()) {
        }
        tts.speak(ttsContent, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    /**
     * 自启动管理和关联启动管理播放提示语音
     */
    private void playAutoStartTTS() {
        String ttsContent = "";
        // The first matching vendor check wins. For example, a device matching both the Huawei and
        // Honor checks gets the Huawei string. No match leaves the text empty.
        if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHONOR()) {
            ttsContent = getContext().getString(R.string.permission_bg_huawei);
        } else if (ManufacturerUtil.isOppo() || ManufacturerUtil.isRealme()) {
            ttsContent = getContext().getString(R.string.permission_bg_oppo);
        } else if (ManufacturerUtil.isVivo() || ManufacturerUtil.isIqoo()) {
            ttsContent = getContext().getString(R.string.permission_bg_vivo);
        } else if (ManufacturerUtil.isXiaomi()) {
            ttsContent = getContext().getString(R.string.permission_bg_miui);
        } else if (ManufacturerUtil.isMeizu()) {
            ttsContent = getContext().getString(R.string.permission_bg_meizu);
        } else if (ManufacturerUtil.isOnePlus()) {
            ttsContent = getContext().getString(R.string.permission_bg_oneplus);
        } else if (ManufacturerUtil.isNubia()) {
            ttsContent = getContext().getString(R.string.permission_bg_nubia);
        } else if (ManufacturerUtil.isSamSung()) {
            ttsContent = getContext().getString(R.string.permission_bg_samsung);
        }
        // QUEUE_FLUSH drops any guidance still being spoken from an earlier step.
        tts.speak(ttsContent, TextToSpeech.QUEUE_FLUSH, null, null);
    }


    private void startUp(){
    }
    public interface OnFinishListener {
        void onFinish();
    }


}
