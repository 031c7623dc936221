/*
 * Exercises the permission guide list, the maker-specific PDF guide and the home screen's
 * notification, place and ad buttons, judging each tap by the intent it starts, the text spoken
 * through TextToSpeech or the dialog it shows. Guide tests bind list rows by hand through tapStep,
 * after allowSettingsScreens, since the settings screens open only when something resolves them.
 * ShadowBuild's manufacturer, set before an activity is built, picks the guide variant.
 */
package com.teltator.carhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.blankj.utilcode.util.SPUtils;
import com.teltator.carhelper.adapter.ViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The permission guides, the PDF guides and the rest of the home screen.
 */
public class GuidesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Binds the guide's row at the position and taps its button; returns the button's text.
     */
    private static String tapStep(SettingTipsActivity tips, int position) {
        RecyclerView list = tips.findViewById(R.id.rv_setting_tips);
        // Creates and binds a holder of view type 0 straight from the adapter, so any position
        // works without a layout pass; the button text is read after the click.
        ViewHolder row = (ViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        row.getView(R.id.sb_setting).performClick();
        return ((TextView) row.getView(R.id.sb_setting)).getText().toString();
    }

    @Test
    public void settingTipsStepsOpenTheirSettings() {
        allowSettingsScreens();
        SettingTipsActivity tips = Robolectric.buildActivity(SettingTipsActivity.class).setup().get();
        TextToSpeech tts = ReflectionHelpers.getField(tips, "tts");
        // Five steps for the default manufacturer; the vivo case below gets six.
        assertEquals(5, ((RecyclerView) tips.findViewById(R.id.rv_setting_tips)).getAdapter().getItemCount());
        assertEquals("前往检查", tapStep(tips, 0));
        // Step 0 opens nothing while its target app is missing; once installed, it opens
        // notification settings for that package and speaks the instruction.
        assertNull("the traffic app is not installed", nextActivity());
        install("com.tmri.app.main");
        tapStep(tips, 0);
        assertEquals("com.tmri.app.main", nextActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("请确保允许通知按钮为打开状态，检查后返回设置引导界面进行下一步操作", shadowOf(tts).getLastSpokenText());
        String[] buttons = {"前往检查", "前往设置", "前往设置", "忽略电池优化"};
        String[] actions = {Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
        // Steps 1 to 4 each show the label and start the settings action at the matching index of
        // the two arrays.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(buttons[i], tapStep(tips, i + 1));
            Intent opened = nextActivity();
            assertEquals(actions[i], opened.getAction());
        }
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makersGetTheirOwnAutoStartStepAndVivoAStepSix() {
        allowSettingsScreens();
        // A new activity is built after each manufacturer change; for HUAWEI, step 3 opens general
        // settings and speaks the Huawei background text.
        ShadowBuild.setManufacturer("HUAWEI");
        SettingTipsActivity tips = Robolectric.buildActivity(SettingTipsActivity.class).setup().get();
        tapStep(tips, 3);
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
        assertEquals(tips.getString(R.string.permission_bg_huawei), shadowOf((TextToSpeech) ReflectionHelpers.getField(tips, "tts")).getLastSpokenText());

        ShadowBuild.setManufacturer("vivo");
        tips = Robolectric.buildActivity(SettingTipsActivity.class).setup().get();
        assertEquals(6, ((RecyclerView) tips.findViewById(R.id.rv_setting_tips)).getAdapter().getItemCount());
        assertEquals("前往设置", tapStep(tips, 5));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextActivity().getAction());
        assertTrue(shadowOf((TextToSpeech) ReflectionHelpers.getField(tips, "tts")).getLastSpokenText().startsWith("请点击“电量“选项进入"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void descriptionOpensTheMakersPdfGuide() {
        // Native graphics mode lets the PDF page render into a real bitmap; here Xiaomi gives the
        // file name xiaomi.pdf.
        ShadowBuild.setManufacturer("Xiaomi");
        SettingTipsActivity tips = Robolectric.buildActivity(SettingTipsActivity.class).setup().get();
        tips.findViewById(R.id.tv_description).performClick();
        Intent pdf = nextActivity();
        assertEquals("xiaomi.pdf", pdf.getStringExtra("file"));
        PdfPreviewActivity preview = Robolectric.buildActivity(PdfPreviewActivity.class, pdf).setup().get();
        LinearLayout pages = preview.findViewById(R.id.ll_pages);
        assertEquals(1, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // Samples every second pixel in both directions and counts those with red under 128; a
        // 1080 by 1500 page gives 540 × 750 = 405,000 samples, and more than 100 dark ones count
        // as drawn text.
        int dark = 0;
        for (int x = 0; x < page.getWidth(); x += 2) {
            for (int y = 0; y < page.getHeight(); y += 2) {
                dark += Color.red(page.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("the guide's text is drawn", dark > 100);
    }

    @Test
    public void notificationButtonShowsStateAndOpensTheMissingSetting() {
        signIn(0, 1, "2099-01-01 00:00:00");
        MainActivity main = startMain();
        TextView button = main.findViewById(R.id.tv_open_notification);
        // With no listener enabled, the button offers to turn the reminder on, and confirming
        // opens the listener settings.
        assertEquals("点击开启呼叫提醒", button.getText().toString());
        button.performClick();
        awaitDialog("开启智能提醒需要同时开启通知权限和通知栏使用权限，请开启相应权限").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextActivity().getAction());

        // With app notifications disabled the dialog opens the app's notification settings for a
        // result; re-enabling them and returning RESULT_OK switches the button to its open
        // background.
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        button.performClick();
        awaitDialog("开启智能提醒需要同时开启通知权限和通知栏使用权限，请开启相应权限").getActionButton(DialogAction.POSITIVE).performClick();
        Intent appSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, appSettings.getAction());
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        shadowOf(main).receiveResult(appSettings, Activity.RESULT_OK, null);
        assertEquals(R.drawable.bg_notice_reminder_open, shadowOf(button.getBackground()).getCreatedFromResId());

        // Listing NotificationService as an enabled listener makes the next click show the enabled
        // text.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.teltator.carhelper/com.teltator.carhelper.service.NotificationService");
        button.performClick();
        assertEquals("已开启智能呼叫提醒", button.getText().toString());
    }

    @Test
    public void placeButtonsAskForLocationThenSearchNearby() throws Exception {
        signIn(0, 1, "2099-01-01 00:00:00");
        MainActivity main = startMain();
        main.findViewById(R.id.tv_parking).performClick();
        awaitDialog("定位权限使用说明：\n通过您的当前位置,显示周围停车场").getActionButton(DialogAction.POSITIVE).performClick();
        Intent request = nextActivity();
        // The activity that asks for permission is built from the class named in the started
        // intent and must request fine location.
        Activity asking = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        main.findViewById(R.id.tv_parking).performClick();
        // With the permission granted and a last known GPS fix, the parking search URL puts
        // longitude first (121.5,31.2).
        String amap = nextActivity().getDataString();
        assertTrue(amap, amap.startsWith("https://uri.amap.com/search?keyword=停车场&center=121.5,31.2&"));
        // Once the map package named by HomeFragment's constant is installed, the fuel search uses
        // the other URL, which puts latitude first (31.2,121.5).
        install(HomeFragment.PN_BAIDU_MAP);
        main.findViewById(R.id.tv_oil).performClick();
        String baidu = nextActivity().getDataString();
        assertTrue(baidu, baidu.startsWith("http://api.map.baidu.com/place/search?query=加油站&location=31.2,121.5&"));
    }

    @Test
    public void adOpensTheShareLink() {
        signIn(0, 1, "2099-01-01 00:00:00");
        MainActivity main = startMain();
        main.findViewById(R.id.iv_ad).performClick();
        // The ad opens the share_link that the config load in startMain saved.
        assertEquals(SPUtils.getInstance().getString("share_link"), nextActivity().getDataString());
    }
}
