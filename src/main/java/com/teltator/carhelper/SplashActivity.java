/*
 * Splash screen that waits one second after becoming visible, then opens MainActivity when a
 * non-empty "token" is stored in SPUtils, or GuideActivity otherwise, and finishes itself. The
 * delayed task is kept in a field so that onStop can cancel it, and onStart schedules a fresh one
 * each time.
 */
package com.teltator.carhelper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.jaeger.library.StatusBarUtil;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the most recently scheduled task; onStop removes this exact instance from the main
     * handler.
     */
    private Runnable redirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart builds a new Runnable and overwrites the field, so at most one redirect
        // stays pending after a stop and restart.
        ThreadUtils.runOnUiThreadDelayed(redirect = new Runnable() {
            @Override
            public void run() {
                String token = SPUtils.getInstance().getString("token");
                // A missing or empty token both go to the guide screen.
                if (!StringUtils.isEmpty(token)) {
                    ActivityUtils.startActivity(MainActivity.class);
                } else {
                    ActivityUtils.startActivity(GuideActivity.class);
                }
                // Finishing removes the splash from the back stack once the redirect has started
                // the next screen.
                finish();
            }
        }, 1000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving before the second is up drops the redirect; onStart schedules it again.
        ThreadUtils.getMainHandler().removeCallbacks(redirect);
    }
}
