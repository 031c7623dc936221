/*
 * Robolectric tests that drive the account screens through real clicks against the backend object
 * of AppTest. They check toasts, started intents, stored preferences, and the backend's own
 * account record. Replies arrive asynchronously, so each check that follows a request waits with
 * await. The tests cover the refused key login, car and phone updates reaching the home screen,
 * the me tab's masked data and row targets, and paged reminder records.
 */
package com.teltator.carhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.teltator.carhelper.http.HttpUtils;
import com.teltator.carhelper.widget.VerifyCodeEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Login, the account's own screens (me, updates, reminder records) against the backend stand-in.
 */
public class AccountTest extends AppTest {

    /**
     * An end time far in the future, so the signed-in account does not expire during these tests.
     */
    private static final String FAR = "2099-01-01 00:00:00";

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins a row's first two TextViews with a space. An empty first child leaves a leading space,
     * as in " 提醒次数：25".
     */
    private static String rowText(ViewGroup row) {
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void keyLoginIsRefusedByTheBackendAndEmptyKeySendsNothing() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_login).performClick();
        // An empty key is rejected locally, with a toast and no started screen.
        assertEquals("请输入密钥", toast());
        assertNull(nextActivity());
        ((EditText) guide.findViewById(R.id.et_key)).setText("KEY-1");
        guide.findViewById(R.id.btn_login).performClick();
        // The backend refuses this key, and DialogCallback passes its msg on to the toast.
        await(() -> "密钥无效".equals(toast()));
        // overTls lists the endpoints the backend received over TLS, so login must use https.
        assertTrue("the key goes over https", backend.overTls.contains("login"));
        // A refused login leaves no token in preferences.
        assertFalse(SPUtils.getInstance().contains("token"));
        guide.findViewById(R.id.tv_get_key).performClick();
        assertEquals(HttpUtils.KEY_URL, nextActivity().getDataString());
    }

    @Test
    public void updatesAreStoredAndShownOnHomeAtOnce() {
        JSONObject account = signIn(0, 1, FAR);
        MainActivity main = startMain();
        await(() -> text(main, R.id.tv_phone).equals("电话:13812345678"));

        UpdateCarNumberActivity car = Robolectric.buildActivity(UpdateCarNumberActivity.class).setup().get();
        car.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入车牌号", toast());
        ((EditText) car.findViewById(R.id.et_value)).setText("京B67890");
        car.findViewById(R.id.btn_save).performClick();
        // Waiting on isFinishing waits for the success branch, which finishes the screen.
        await(car::isFinishing);
        assertEquals("京B67890", account.getString("carNum"));
        // The backend keeps the raw value and its masked copy: 京B67890 is stored as 京B***90.
        assertEquals("京B***90", account.getString("carNumEncryption"));
        assertEquals("京B67890", SPUtils.getInstance().getString("carNum"));
        VerifyCodeEditText carNum = main.findViewById(R.id.vcet_car_num);
        assertEquals("京", ((EditText) carNum.getChildAt(0)).getText().toString());
        // The home screen's cells update without a reload: seven characters fill cells 0 to 6, so
        // cell 6 holds the last digit, 0.
        assertEquals("0", ((EditText) carNum.getChildAt(6)).getText().toString());

        UpdatePhoneActivity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.et_value)).setText("13900001111");
        phone.findViewById(R.id.btn_save).performClick();
        await(phone::isFinishing);
        assertEquals("139****1111", account.getString("phoneNumEncryption"));
        assertEquals("13900001111", SPUtils.getInstance().getString("phoneNum"));
        assertTrue(backend.overTls.containsAll(Arrays.asList("updateCarNum", "updatePhone")));
        // Checked without await, because home already shows the new phone once the update screen
        // has finished.
        assertEquals("电话:13900001111", text(main, R.id.tv_phone));
    }

    @Test
    public void meShowsMaskedAccountAndOpensItsRows() {
        signIn(0, 1, FAR);
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_mine);
        // After the tab switch, fragment index 1 holds the me view.
        View me = main.getSupportFragmentManager().getFragments().get(1).getView();
        await(() -> ((TextView) me.findViewById(R.id.tv_car_num)).getText().toString().equals("沪A*345"));
        assertEquals("138****5678", ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
        // Each row must start the screen at the same index in screens.
        int[] rows = {R.id.tv_update_car, R.id.tv_update_phone, R.id.tv_setting_tips};
        Class<?>[] screens = {UpdateCarNumberActivity.class, UpdatePhoneActivity.class, SettingTipsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity().getComponent().getClassName());
        }
        me.findViewById(R.id.tv_instructions).performClick();
        // The instructions row opens whatever address is stored under "instructions".
        assertEquals(SPUtils.getInstance().getString("instructions"), nextActivity().getDataString());
    }

    @Test
    public void ringRecordsPageTenAtATimeUntilAShortPage() {
        // An end time 241 hours ahead, which the record screen shows as 10 days.
        signIn(1, 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + (10 * 24 + 1) * 3600 * 1000L)));
        // 25 records with minutes 10 to 34, so pages of 10 give 10, then 20, then a short page of
        // 5.
        for (int i = 0; i < 25; i++) {
            JSONObject record = new JSONObject();
            record.put("createTime", "2026-12-01 10:" + (10 + i) + ":00");
            record.put("keyType", 1);
            backend.records.add(record);
        }
        SPUtils.getInstance().put("keyType", 1);
        RingRecordActivity records = Robolectric.buildActivity(RingRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_record);
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("一年期版 到期天数：10", rowText(records.findViewById(R.id.stv_remain_days)));
        // The count is the total, 25, even though only 10 rows are loaded.
        assertEquals(" 提醒次数：25", rowText(records.findViewById(R.id.stv_ring_count)));
        SmartRefreshLayout refresh = records.findViewById(R.id.smart_refresh);
        JSONObject account = backend.account;
        // With the account removed, the next page request fails with the backend's message.
        backend.account = null;
        assertTrue(refresh.autoLoadMore());
        await(() -> "用户不存在，请重新登录".equals(toast()));
        backend.account = account;
        // Advances the main looper two seconds so the refresh layout leaves its load-more state
        // before the next pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The failed page is not counted, so the retry loads rows 11 to 20 instead of skipping
        // them.
        assertTrue("a failed load-more lets the next pull-up load", refresh.autoLoadMore());
        await(() -> list.getAdapter().getItemCount() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(refresh.autoLoadMore());
        await(() -> list.getAdapter().getItemCount() == 25);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The third page held 5 rows, fewer than 10, so further loads are disabled and
        // autoLoadMore returns false.
        assertFalse(refresh.autoLoadMore());
    }
}
