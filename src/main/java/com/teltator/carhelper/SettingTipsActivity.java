/*
 * Permission guidance screen: a list of numbered steps, each with a button that opens the matching
 * system settings page and usually reads instructions aloud. Buttons and actions are chosen by
 * list position, so the order in which initRv adds steps decides what each button does. A single
 * TextToSpeech engine is created in onCreate, shared by every step and shut down in onDestroy.
 * Tapping the description opens a manufacturer-specific PDF guide in PdfPreviewActivity.
 */
package com.teltator.carhelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.jaeger.library.StatusBarUtil;
import com.teltator.carhelper.adapter.CommonAdapter;
import com.teltator.carhelper.adapter.ViewHolder;
import com.teltator.carhelper.bean.TipInfo;
import com.teltator.carhelper.utils.AppInstallUtils;
import com.teltator.carhelper.utils.ManufacturerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 权限引导页
 */
public class SettingTipsActivity extends AppCompatActivity {

    private AppCompatImageView ivBack;

    private RecyclerView rvSettingTips;

    private AppCompatTextView tvDescription;

    /**
     * Assigned in initTTS during onCreate and released in releaseTTS during onDestroy.
     */
    private TextToSpeech tts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingtips);
        StatusBarUtil.setTranslucent(this, 0);
        StatusBarUtil.setLightMode(this);
        ivBack = findViewById(R.id.iv_back);
        rvSettingTips = findViewById(R.id.rv_setting_tips);
        tvDescription = findViewById(R.id.tv_description);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionPDF();
            }
        });
        initTTS();
        initRv();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseTTS();
    }

    /**
     * The manufacturer checks run in order and the first match wins; a device that matches none
     * gets "other.pdf". The name is passed to PdfPreviewActivity under the "file" extra.
     */
    private void descriptionPDF() {
        String assetsPath = "";

        if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHONOR()) {
            assetsPath = "huaweihonor.pdf";
        } else if (ManufacturerUtil.isXiaomi()) {
            assetsPath = "xiaomi.pdf";
        } else if (ManufacturerUtil.isOppo() || ManufacturerUtil.isRealme()) {
            assetsPath = "oppo.pdf";
        } else if (ManufacturerUtil.isVivo() || ManufacturerUtil.isIqoo()) {
            assetsPath = "vivo.pdf";
        } else {
            assetsPath = "other.pdf";
        }

        Intent intent = new Intent(this, PdfPreviewActivity.class);
        intent.putExtra("file", assetsPath);
        startActivity(intent);
    }

    /**
     * The five base steps are always added. A sixth is added only on vivo or OnePlus, and it is
     * the only case that reaches position 5 in the click handler.
     */
    private void initRv() {

        List<TipInfo> list = new ArrayList<>();
        TipInfo tipInfo = new TipInfo("", "为保证软件正常运行，请按以下引导检查权限或打开相应设置：\n步骤一：请您确认手机上是否安装有“交管12123”app，如已安装，请点击“前往检查”检查其通知权限,并确保允许通知按钮为打开状态。\n未安装车主请先到应用市场下载安装登录后再返回过来点击点击“前往检查”检查其通知权限");
        TipInfo tipInfo1 = new TipInfo("", "步骤二:检查信息通知权限是否打开，确保允许通知按钮为打开状态");
        TipInfo tipInfo2 = new TipInfo("", "步骤三：，设置操作联动“交管12123”平台权限，点击“前往设置”，找到并点击“1213车助手”右侧按钮，在跳出的窗口里点击允许");
        TipInfo tipInfo3 = new TipInfo("自启动设置","步骤四：为保证1213车助手时刻联动守护，下面引导开启自启动权限，点击“前往设置”");
        TipInfo tipInfo4 = new TipInfo("", "步骤五：1213车助手响铃语音提醒耗电极低，可忽略不计，请点击下方忽略电池优化按钮");
        list.add(tipInfo);
        list.add(tipInfo1);
        list.add(tipInfo2);
        list.add(tipInfo3);
        list.add(tipInfo4);
        if (ManufacturerUtil.isVivo() || ManufacturerUtil.isOnePlus()) {
            list.add(new TipInfo("", "步骤六：为防止软件许久不用被系统退出，请将“允许后台高耗电”右侧按钮打开,并在桌面上已打开的应用程序里选择本软件，按压下拉滑动使其锁定在桌面，防止被手动一键清除。", false));
        }
        CommonAdapter commonAdapter = new CommonAdapter<TipInfo>(this, R.layout.item_setting_tips, list) {
            @Override
            public void convert(ViewHolder holder, TipInfo bean, int position) {
                holder.setText(R.id.tv_step, bean.getContent());

                SuperButton sbSetting = (SuperButton) holder.getView(R.id.sb_setting);
                // Positions 0 and 1 are labelled for checking and position 4 for battery
                // optimization. Positions 2, 3 and 5 fall to the last branch.
                if (position == 0) {
                    sbSetting.setText("前往检查");
                } else if (position == 1) {
                    sbSetting.setText("前往检查");
                } else if (position == 4) {
                    sbSetting.setText("忽略电池优化");
                } else {
                    sbSetting.setText("前往设置");
                }

                holder.setOnItemClickListener(R.id.sb_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The handler dispatches on the same positions used for the labels, so
                        // adding or reordering steps in the list shifts both the labels and the
                        // actions together.
                        if (position == 0) {
                            // If the 12123 app is not installed, the tap does nothing: no settings
                            // page opens and nothing is spoken.
                            if (is12123AppInstall()) {
                                // Opens the notification settings of the 12123 package rather than
                                // this app's own.
                                openNotificationSettings("com.tmri.app.main");
                                tts.speak("请确保允许通知按钮为打开状态，检查后返回设置引导界面进行下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                            }
                        } else if (position == 1) {

                            openNotificationSettings();
                            tts.speak("请确保允许通知按钮为打开状态，检查后返回设置引导界面进行下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                        } else if (position == 2) {
                            openNotificationListenSettings();
                            tts.speak("请找到并点击1 2 1 3车助手右侧按钮，在跳出的窗口里点击允许。然后返回设置引导界面点击下一步操作", TextToSpeech.QUEUE_FLUSH, null, null);
                        } else if (position == 3) {
                            // Huawei and Honor get the general settings screen; every other device
                            // gets this app's details page.
                            if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHONOR()) {
                                ActivityUtils.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } else {
                                AppUtils.launchAppDetailsSettings();
                            }
                            playAutoStartTTS();
                        } else if (position == 4) {
                            // The toast shows right after the request screen is launched, whatever
                            // the user then picks there.
                            requestIgnoreBatteryOptimizations();
                            Toast.makeText(SettingTipsActivity.this, "已开启", Toast.LENGTH_SHORT).show();
                        } else if (position == 5) {
                            AppUtils.launchAppDetailsSettings();
                            tts.speak("请点击“电量“选项进入，为防止软件许久不用被系统退出，请将“允许后台高耗电”右侧按钮打开。打开后，请现在返回到手机桌面。" +
                                    "在手机桌面最底部向上滑动，在看到当前已打开的应用软件列表里找到本软件，然后按住下拉滑动，当看到软件右上角出现一个小锁标志后，证明软件已经锁定。" +
                                    "操作完成该步骤后再返回打开本软件继续下一步操作。", TextToSpeech.QUEUE_FLUSH, null, null);
                        }
                    }
                });


            }
        };

        rvSettingTips.setAdapter(commonAdapter);
        rvSettingTips.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Picks a spoken hint by manufacturer. Any other device, including Realme, which this method
     * does not check, leaves content empty, so an empty string is passed to speak.
     */
    private void playAutoStartTTS() {
        String content = "";
        if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHONOR()) {
            content = getString(R.string.permission_bg_huawei);
        } else if (ManufacturerUtil.isOppo()) {
            content = getString(R.string.permission_bg_oppo);
        } else if (ManufacturerUtil.isVivo()) {
            content = getString(R.string.permission_bg_vivo);
        } else if (ManufacturerUtil.isXiaomi()) {
            content = getString(R.string.permission_bg_miui);
        }
        tts.speak(content, TextToSpeech.QUEUE_FLUSH, null, null);
    }


    private void initTTS() {
        // The engine is built on the application context. Setup continues asynchronously in
        // onInit.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Only a successful init goes on to set the language and rate; a failure is just
                // logged, and later speak calls still go to this engine.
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
     * 设置语音朗读速度
     * 设置语言
     */
    private void setTTSConfig() {
        if (tts != null) {
            int result = tts.setLanguage(Locale.CHINESE);
            // If Chinese is missing or unsupported, the speech rate is left at its default.
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                LogUtils.d("不支持中文或缺少数据");
            } else {
                tts.setSpeechRate(1.0f); // 设置语音朗读速度
            }
        }
    }

    /**
     * 播放文本
     */
    private void playText(String text) {
        // The listener's onDone speaks the same text again, so once that callback fires, each
        // completed utterance starts another.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {

                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void onError(String utteranceId) {

            }
        });

        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    private void releaseTTS() {
        // Stops any utterance in progress before shutting down, so nothing keeps speaking after
        // the activity is destroyed.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }


    /**
     * Opens the notification settings of this app; the overload below does the same for any
     * package name it is given.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppUtils.getAppPackageName());
        startActivity(intent);

    }

    private void openNotificationSettings(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        startActivity(intent);

    }


    private void requestIgnoreBatteryOptimizations() {
        // Any exception from building or starting the intent, such as no activity handling it, is
        // printed and swallowed, so the tap simply has no effect.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openNotificationListenSettings() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Delegates the installed check to AppInstallUtils; step 0 relies on it before opening another
     * app's settings.
     */
    private boolean is12123AppInstall() {
        return AppInstallUtils.is12123AppInstalled(this);
    }


}
