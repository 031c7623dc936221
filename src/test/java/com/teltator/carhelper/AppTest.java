package com.teltator.carhelper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * Runs the app against the backend stand-in; each test starts with no account and no stored data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one backend serves every test in the run; per-test state is reset in
     * startBackend.
     */
    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        // Points the proxy settings back at the backend, which undoes offline() from an earlier
        // test.
        backend.useAsProxy();
        backend.account = null;
        backend.records.clear();
        backend.overTls.clear();
        SPUtils.getInstance().clear();
        // The host: a phone with external storage that hasn't let the app draw over other apps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Ringtones left by an earlier test would otherwise count as downloaded.
        FileUtils.deleteAllInDir(PathUtils.getExternalAppRingtonesPath());
        ShadowSettings.setCanDrawOverlays(false);
    }

    /**
     * The network is down: every request fails to connect (the next test's start restores it).
     */
    protected static void offline() {
        // Port 1 is where the proxy is sent: no backend listens there, so every request fails to
        // connect.
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
    }

    /**
     * The test's own call: an account on the backend and its token in the app, as a login gives;
     * the ringtones count as fresh, so that only the test that wants them downloads them.
     */
    protected JSONObject signIn(int keyType, int accountStatus, String endTime) {
        // signIn returns this object, so a test can remove fields from what the backend serves.
        backend.account = JSONObject.parseObject("{phoneId:'p1',phoneNum:'13812345678',carNum:'沪A12345',"
                + "secretKey:'k1',phoneNumEncryption:'138****5678',carNumEncryption:'沪A*345',renewalNumber:'r1'}");
        backend.account.put("keyType", keyType);
        backend.account.put("accountStatus", accountStatus);
        backend.account.put("endTime", endTime);
        SPUtils.getInstance().put("token", "token1");
        // With lastRingTime set to now, the 48-hour rule skips the ringtone download.
        SPUtils.getInstance().put("lastRingTime", System.currentTimeMillis());
        return backend.account;
    }

    /**
     * Runs the main looper until the condition holds, while background requests come back.
     */
    protected static void await(BooleanSupplier done) {
        // A wall-clock limit of 10 seconds, since background requests run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs whatever the background threads have posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives the background threads time before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * MainActivity as the launcher opens it for a signed-in user, once its home screen is filled.
     */
    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // share_link is only stored once the config has come back.
        await(() -> SPUtils.getInstance().contains("share_link"));
        return main;
    }

    protected static MaterialDialog awaitDialog(String content) {
        // Only the latest dialog counts: if another dialog opens after the one wanted, the wait
        // times out.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals(content));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes the package manager report the package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The host's settings app: the screens that utilcode opens only when something handles them.
     */
    protected static void allowSettingsScreens() {
        for (Intent intent : new Intent[]{new Intent(Settings.ACTION_SETTINGS), new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.teltator.carhelper"))}) {
            ResolveInfo settings = new ResolveInfo();
            settings.activityInfo = new ActivityInfo();
            settings.activityInfo.packageName = "com.android.settings";
            settings.activityInfo.name = "Settings";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, settings);
        }
    }

    /**
     * The text of the latest toast (utilcode's ToastUtils shows it in a view of its own).
     */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown, so a test can check that nothing was said.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent awaitActivity() {
        // A one-element array, since the lambda can't assign a local variable.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
