/*
 * Checks what MainActivity does with each backend answer: the config it stores, the ringtones and
 * update it downloads, the banner and notices it shows, the user info it fills in, and the dialogs
 * for incomplete, expiring, expired or rebound accounts. Each test shapes backend.account through
 * signIn or edits backend.data, then starts MainActivity and waits on preferences, dialogs or
 * started activities. backend.data is not reset between tests, so edits to it are undone in a
 * finally block.
 */
package com.teltator.carhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.teltator.carhelper.http.HttpUtils;
import com.teltator.carhelper.widget.VerifyCodeEditText;
import com.teltator.carhelper.widget.VerticalTextview;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The home screen's jobs against the backend stand-in.
 */
public class HomeTest extends AppTest {

    /**
     * Far enough ahead that no expiry reminder appears.
     */
    private static final String FAR = "2099-01-01 00:00:00";

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void getConfigSavesSettingsDownloadsRingsAndForcesUpdate() {
        signIn(0, 1, FAR);
        JSONObject config = backend.data.getJSONObject("config");
        // Raising the config's version makes the app offer an update; the finally block restores
        // 1.0.0 because every later test reads the same backend data.
        config.getJSONObject("app_version").put("version", "1.0.1");
        // Without lastRingTime the ringtones count as stale and both files are downloaded.
        SPUtils.getInstance().remove("lastRingTime");
        try {
            startMain();
            assertEquals(config.getString("share_link"), SPUtils.getInstance().getString("share_link"));
            assertEquals(config.getString("instructions"), SPUtils.getInstance().getString("instructions"));
            // Both lists are stored as strings joined with &.
            assertEquals("12123&12122", SPUtils.getInstance().getString("intercept_num"));
            assertEquals("驶离&挪车&违停", SPUtils.getInstance().getString("intercept_content"));
            // The two links land in HttpUtils' static fields, not in preferences.
            assertEquals(config.getString("keyLink1"), HttpUtils.KEY_URL);
            assertEquals(config.getString("keyLink2"), HttpUtils.SHOP_URL);
            File ring = new File(PathUtils.getExternalAppRingtonesPath(), "msg.mp3");
            File ring2 = new File(PathUtils.getExternalAppRingtonesPath(), "msg2.mp3");
            await(() -> ring.length() > 0 && ring2.length() > 0 && SPUtils.getInstance().getLong("lastRingTime") > 0);

            // The update dialog appears only after 3 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("修复已知问题", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming downloads the package and starts an install intent whose data points to
            // the non-empty file.
            Intent install = awaitActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).length() > 0);
        } finally {
            config.getJSONObject("app_version").put("version", "1.0.0");
        }
    }

    @Test
    public void ringtonesAreNotFetchedAgainWithin48Hours() {
        signIn(0, 1, FAR);
        // 47 hours is 169,200,000 ms, inside 48 hours, so nothing is downloaded and the stored
        // time stays; with the version back at 1.0.0 no update dialog shows.
        long lastRingTime = System.currentTimeMillis() - 47 * 3600 * 1000L;
        SPUtils.getInstance().put("lastRingTime", lastRingTime);
        startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(new File(PathUtils.getExternalAppRingtonesPath(), "msg.mp3").exists());
        assertEquals(lastRingTime, SPUtils.getInstance().getLong("lastRingTime"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void bannerShowsImagesAndOpensTheirLinks() {
        signIn(0, 1, FAR);
        MainActivity main = startMain();
        Banner banner = main.findViewById(R.id.banner);
        // Waits until the first page has its image, not just until the adapter is set.
        await(() -> banner.getAdapter() != null && banner.getChildCount() > 0
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals(backend.data.getJSONArray("banners").getJSONObject(0).getString("linkUrl"), nextActivity().getDataString());
    }

    @Test
    public void noticesScrollAndOpenTheirDetail() {
        signIn(0, 1, FAR);
        MainActivity main = startMain();
        VerticalTextview notice = main.findViewById(R.id.tv_notice);
        await(() -> "系统维护通知".equals(((TextView) notice.getCurrentView()).getText().toString()));
        // After 3 seconds of looper time the second notice replaces the first; tapping it hands
        // that notice to NoticeDetailActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("新功能上线", ((TextView) notice.getCurrentView()).getText().toString());
        notice.getCurrentView().performClick();
        Intent detail = nextActivity();
        NoticeDetailActivity activity = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        assertEquals("新功能上线", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2026-12-05 09:30:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("现在可以在我的页面修改车牌号和手机号。", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userInfoFillsCarNumberPhoneAndPlan() {
        signIn(2, 1, FAR);
        MainActivity main = startMain();
        // keyType 2 gives the two-year plan label; the wait also covers the userInfo reply.
        await(() -> text(main, R.id.tv_user_type).equals("两年期用户"));
        VerifyCodeEditText carNum = main.findViewById(R.id.vcet_car_num);
        // One cell per character: 沪A12345 gives 7 cells, the first 沪 and the last 5.
        assertEquals(7, carNum.getChildCount());
        assertEquals("沪", ((EditText) carNum.getChildAt(0)).getText().toString());
        assertEquals("5", ((EditText) carNum.getChildAt(6)).getText().toString());
        assertEquals("电话:13812345678", text(main, R.id.tv_phone));
        // userInfo's status and secret key are stored in preferences, and that request goes over
        // https.
        assertEquals(1, SPUtils.getInstance().getInt("accountStatus"));
        assertEquals("k1", SPUtils.getInstance().getString("secretKey"));
        assertTrue("the account comes over https", backend.overTls.contains("userInfo"));
    }

    @Test
    public void missingCarNumberOrPhoneAsksToCompleteIt() {
        // signIn returns the backend's own account object, so removing carNum changes what
        // userInfo answers.
        signIn(0, 1, FAR).remove("carNum");
        startMain();
        awaitDialog("请先到我的设置中完善车牌号").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UpdateCarNumberActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Same account object: the car number is restored and the phone removed before a second
        // MainActivity starts.
        backend.account.put("carNum", "沪A12345");
        backend.account.remove("phoneNum");
        startMain();
        awaitDialog("请在我的设置中完善手机号").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UpdatePhoneActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void expiryDialogsFollowEndTimeAndStatus() {
        // 121 hours ahead, in the same pattern as FAR; the reminder reads 5 days, keyType 1 gives
        // the one-year wording, and its positive button opens SHOP_URL.
        String inFiveDays = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + (5 * 24 + 1) * 3600 * 1000L));
        signIn(1, 1, inFiveDays);
        startMain();
        MaterialDialog remind = awaitDialog("您的一年期密钥：k1将在5天后到期,届时将无法继续使用");
        remind.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(HttpUtils.SHOP_URL, nextActivity().getDataString());

        // Status 2 means expired; keyType 0 uses the trial wording.
        signIn(0, 2, FAR);
        startMain();
        awaitDialog("您的体验版密钥：k1已到期，如需继续使用，请前往第三方平台获取续约号");
    }

    @Test
    public void renewalIsRefusedByTheBackendAndEmptyEntrySendsNothing() {
        signIn(0, 2, FAR);
        startMain();
        awaitDialog("您的体验版密钥：k1已到期，如需继续使用，请前往第三方平台获取续约号")
                .getActionButton(DialogAction.NEGATIVE).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An empty entry shows no toast. A non-empty one goes to renewalContract over https, the
        // refusal shows as a toast, and the input dialog stays open.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(toast());
        input.getInputEditText().setText("R-123");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "续约版序列号无效".equals(toast()));
        assertTrue(backend.overTls.contains("renewalContract"));
        assertTrue(input.isShowing());
    }

    @Test
    public void keyBoundToAnotherDeviceLogsOut() {
        signIn(0, 3, FAR);
        startMain();
        // Confirming logs out: the backend's account becomes null, SplashActivity starts and the
        // token is removed.
        awaitDialog("该密钥已经绑定新的设备").getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> backend.account == null);
        Intent launcher = awaitActivity();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertFalse(SPUtils.getInstance().contains("token"));
    }

    @Test
    public void withoutTokenHomeLogsOutToTheLauncher() {
        // Only carNum is stored and no token, so MainActivity logs out at once with a toast and
        // clears preferences.
        SPUtils.getInstance().put("carNum", "沪A12345");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("请重新登录", toast());
        Intent launcher = awaitActivity();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertFalse(SPUtils.getInstance().contains("carNum"));

        // Offline the quit request fails, yet the app still logs out and clears preferences.
        offline();
        SPUtils.getInstance().put("carNum", "沪A12345");
        Robolectric.buildActivity(MainActivity.class).setup();
        launcher = awaitActivity();
        assertEquals("the quit request fails, the app still logs out", SplashActivity.class.getName(), launcher.getComponent().getClassName());
        assertFalse(SPUtils.getInstance().contains("carNum"));
    }
}
