package by.obvovik.UnlockScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void masterSwitchSavesAndStartsOrStopsTheService() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        Switcher sw = a.findViewById(R.id.settings_switch);
        tap(sw);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("settings_app_enable", false));
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        tap(sw);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("settings_app_enable", true));
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }
}
