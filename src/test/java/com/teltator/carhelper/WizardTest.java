/*
 * Walks the GuideDialog shown after MainActivity starts through every step, using Robolectric
 * shadows. Small helpers read its content text, whether the blocking sb_next_false button is
 * visible, and the last text its private tts field spoke. The test checks that a step stays
 * blocked until its settings button opens the expected system screen, and that a missing traffic
 * app only toasts. It also checks that previous returns to an unblocked step, and that the last
 * button posts notification 2 and closes the dialog.
 */
package com.teltator.carhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.teltator.carhelper.widget.GuideDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The setup wizard that MainActivity shows while a permission or the traffic app is missing.
 */
public class WizardTest extends AppTest {

    /**
     * Found once in the test; every helper reads it, so the helpers work only after that.
     */
    private GuideDialog dialog;

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    private String content() {
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * A visible sb_next_false marks a step that can't advance yet; clicking it only shows a toast.
     */
    private boolean blocked() {
        return dialog.findViewById(R.id.sb_next_false).getVisibility() == View.VISIBLE;
    }

    private String spoken() {
        // tts is private, so reflection fetches it; its shadow keeps the last text given to speak.
        return shadowOf((TextToSpeech) ReflectionHelpers.getField(dialog, "tts")).getLastSpokenText();
    }

    @Test
    public void wizardGuidesEveryStepAndEndsWithTheTestAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        allowSettingsScreens();
        signIn(0, 1, "2099-01-01 00:00:00");
        startMain();
        // get() throws when no GuideDialog was shown, failing the test here.
        dialog = (GuideDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GuideDialog).findFirst().get();
        assertTrue(content().startsWith("为保证软件正常运行"));
        assertTrue(blocked());
        click(R.id.sb_next_false);
        assertEquals("您还未进行本步骤的检查设置", ShadowToast.getTextOfLatestToast());
        click(R.id.sb_setting);
        assertEquals("还未安装“交管12123”app,请您先去安装", ShadowToast.getTextOfLatestToast());
        // Without the package installed, the click gives a toast and opens no settings screen, so
        // the step stays blocked.
        assertTrue("the traffic app's settings were not opened", blocked());

        install("com.tmri.app.main");
        click(R.id.sb_setting);
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.tmri.app.main", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("请确保允许通知按钮为打开状态，检查后返回设置引导界面进行下一步操作", spoken());
        assertFalse(blocked());

        click(R.id.sb_next);
        assertTrue(content().startsWith("步骤二"));
        assertTrue(blocked());
        assertTrue(dialog.findViewById(R.id.sb_previous).isEnabled());
        click(R.id.sb_previous);
        // Step one is unblocked on return because its check was already passed.
        assertTrue(content().startsWith("为保证软件正常运行"));
        assertFalse(blocked());
        click(R.id.sb_next);

        String[] actions = {Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};
        String[] steps = {"步骤二", "步骤三", "步骤四", "步骤五"};
        // Steps two to five each open one settings screen, matched by action; sb_next then moves
        // on, as the next pass's content check shows.
        for (int i = 0; i < actions.length; i++) {
            assertTrue(content().startsWith(steps[i]));
            click(R.id.sb_setting);
            assertEquals(actions[i], nextActivity().getAction());
            click(R.id.sb_next);
        }
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());

        assertTrue(content().startsWith("步骤六"));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.sb_setting).getVisibility());
        assertEquals("模拟提醒测试", ((TextView) dialog.findViewById(R.id.sb_next)).getText().toString());
        click(R.id.sb_next);
        Notification test = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("交管12123", test.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(MyApplication.isTest);
        assertFalse(dialog.isShowing());
    }
}
