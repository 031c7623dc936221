/*
 * Checks where the splash screen leads and how the main screen's bottom navigation pages. Before
 * signIn the splash opens GuideActivity, and after it MainActivity. Each menu item turns the
 * ViewPager to its page and shows that page's view.
 */
package com.teltator.carhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTest {

    /**
     * Each call builds a fresh SplashActivity and advances the main looper 1000 ms; the splash
     * must be finishing by then, and the class of the activity it started is returned.
     */
    private String splashTarget() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return nextActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensGuideWithoutTokenAndMainWithOne() {
        assertEquals(GuideActivity.class.getName(), splashTarget());
        signIn(0, 1, "2099-01-01 00:00:00");
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    @Test
    public void bottomNavigationSwitchesHomeAndMe() {
        signIn(0, 1, "2099-01-01 00:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        // Setting the selected id runs the navigation listener, which must turn the pager; isShown
        // also needs every ancestor to be visible.
        navigation.setSelectedItemId(R.id.menu_mine);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_setting_tips).isShown());
        navigation.setSelectedItemId(R.id.menu_home);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_open_notification).isShown());
    }
}
