/*
 * Tests the app's components other than the lock screen itself: the background service that reacts
 * to the screen turning off, the boot receiver, the home-key activity, the status-bar strip
 * service and the lock-type picker. Each test builds a component with a Robolectric controller or
 * calls it directly. It then reads what the component started, scheduled, added or stored through
 * shadows of the application, alarm manager, power manager and window manager. Settings go into
 * the default shared preferences from Phone.prefs(). Within a test, order matters: a preference
 * must be committed before the broadcast or lifecycle step that reads it.
 */
package by.obvovik.UnlockScreen;

import static by.obvovik.UnlockScreen.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * Pops one intent from the shadow application's queue of started activities, so each call
     * consumes a start. A null means nothing was started since the previous call, which is how the
     * tests prove a screen-off was ignored.
     */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The service's receiver runs on the main looper, so the looper must be idled for the
        // broadcast to arrive before the test checks what was started.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void serviceShowsTheLockScreenWhenTheScreenTurnsOff() {
        ServiceController<MainService> c = Robolectric.buildService(MainService.class).create();
        // The service's own keyguard lock is read through its shadow. It is already disabled right
        // after create, before any screen-off.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = shadowOf(c.get().keyguardLock);
        assertFalse(keyguard.isEnabled());

        screenOff();
        Intent lock = nextStarted();
        assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
        // assertEquals on the whole flag word, so any flag beyond FLAG_ACTIVITY_NEW_TASK would
        // fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags());
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // The latest wake lock was acquired exactly once and is already released by the time the
        // broadcast has been handled.
        assertEquals(1, shadowOf(wake).getTimesHeld());
        assertFalse(wake.isHeld());

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call and an active call each stop the lock screen from being shown. The
        // message names the failing state's number.
        for (int state : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
            shadowOf(phone).setCallState(state);
            screenOff();
            assertNull("call state " + state, nextStarted());
        }
        // Back to idle, the lock screen shows again, so the check reads the current call state on
        // every screen-off rather than latching it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        screenOff();
        assertNotNull(nextStarted());

        // A settings_lock of "0" turns the lock screen off while the service keeps running.
        prefs().edit().putString("settings_lock", "0").commit();
        screenOff();
        assertNull(nextStarted());

        // With the app enabled, destroying the service re-enables the keyguard and starts
        // MainService again.
        prefs().edit().putBoolean("settings_app_enable", true).commit();
        c.destroy();
        assertTrue(keyguard.isEnabled());
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Turning the lock back on after destroy still shows nothing, because the destroyed
        // service no longer receives screen-off broadcasts.
        prefs().edit().putString("settings_lock", "1").commit();
        screenOff();
        assertNull("unregistered", nextStarted());

        // With the app disabled, a create and destroy leaves no restart behind.
        prefs().edit().putBoolean("settings_app_enable", false).commit();
        Robolectric.buildService(MainService.class).create().destroy();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void bootStartsTheServiceOrWaitsForTheSim() {
        BootReceiver boot = new BootReceiver();
        Intent booted = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Nothing is stored yet, so settings_app_enable reads as false and boot starts nothing.
        boot.onReceive(app(), booted);
        assertNull(shadowOf(app()).getNextStartedService());

        prefs().edit().putBoolean("settings_app_enable", true).commit();
        boot.onReceive(app(), booted);
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // While the SIM waits for a PIN or PUK, the receiver starts nothing and instead sets an
        // RTC_WAKEUP alarm about 10 s ahead whose operation targets BootReceiver itself, so it
        // runs again later. With a 1000 ms tolerance, a now of 1,000,000 accepts any trigger from
        // 1,009,000 to 1,011,000.
        for (int sim : new int[] { TelephonyManager.SIM_STATE_PIN_REQUIRED, TelephonyManager.SIM_STATE_PUK_REQUIRED }) {
            shadowOf(phone).setSimState(sim);
            // now is taken before onReceive, so the receiver's own clock reading can only be equal
            // or later. The tolerance absorbs that gap.
            long now = System.currentTimeMillis();
            boot.onReceive(app(), booted);
            assertNull(shadowOf(app()).getNextStartedService());
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(now + 10000, alarm.getTriggerAtMs(), 1000);
            assertEquals(BootReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void homeOpensTheChosenLauncherAfterUnlockAndAlwaysFinishes() {
        // With activity checks on, a start whose intent resolves to no registered activity fails,
        // so both home apps are installed before HomeActivity launches one.
        shadowOf(app()).checkActivities(true);
        ComponentName other = install("com.other.home", "Other", Intent.CATEGORY_HOME);
        ComponentName chosen = install("com.chosen.home", "Chosen", Intent.CATEGORY_HOME);
        // MainService.unlocked is a static flag shared with the lock screen. While it is false,
        // HomeActivity finishes at once and starts nothing.
        MainService.unlocked = false;
        assertTrue(Robolectric.setupActivity(HomeActivity.class).isFinishing());
        assertNull(nextStarted());

        MainService.unlocked = true;
        // The stored launcher is given as package and class name. When both match an installed
        // home activity, that exact component is started with CATEGORY_HOME.
        prefs().edit().putString("settings_launcher_pn", chosen.getPackageName())
                .putString("settings_launcher_an", chosen.getClassName()).commit();
        assertTrue(Robolectric.setupActivity(HomeActivity.class).isFinishing());
        Intent home = nextStarted();
        assertEquals(chosen, home.getComponent());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // Only the package name now points at an app that is not installed. HomeActivity still
        // starts some installed home app, and the test accepts either of the two.
        prefs().edit().putString("settings_launcher_pn", "com.gone").commit();
        assertTrue(Robolectric.setupActivity(HomeActivity.class).isFinishing());
        String fallback = nextStarted().getComponent().getPackageName();
        assertTrue(fallback, List.of(other.getPackageName(), chosen.getPackageName()).contains(fallback));
    }

    @Test
    public void statusbarStripCoversTheTopUntilDestroyed() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The window manager's shadow lists the views added to it, which is how the strip's
        // presence is checked.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        // Starting with an intent that has no SBH extra leaves no window behind once the service
        // is destroyed.
        Robolectric.buildService(StatusbarService.class, new Intent()).create().startCommand(0, 1).destroy();
        assertEquals(0, windows.getViews().size());

        // Two start commands with SBH 24 still yield a single view, so a repeated start does not
        // stack a second strip.
        ServiceController<StatusbarService> c = Robolectric.buildService(StatusbarService.class,
                new Intent().putExtra("SBH", 24)).create().startCommand(0, 1).startCommand(0, 2);
        View strip = c.get().strip;
        assertEquals(List.of(strip), windows.getViews());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) strip.getLayoutParams();
        // The strip's height is taken from the SBH extra as given: 24 in, 24 px out.
        assertEquals(24, lp.height);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, lp.type);
        assertEquals(Gravity.TOP, lp.gravity);
        // FLAG_NOT_FOCUSABLE keeps the strip from taking key input or focus away from the window
        // below.
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        c.destroy();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void lockTypeScreenStoresThePickAndReturnsItsString() {
        // The picker reads set_lock_type from the "prefs" file, not from the default preferences.
        // With nothing stored, the second radio is on, and that radio stands for the value 0 (see
        // the click on lock_type2 below).
        SettingsLockActivity a = Robolectric.setupActivity(SettingsLockActivity.class);
        assertEquals(R.drawable.radio_off, resId(a.findViewById(R.id.lock_type1_img)));
        assertEquals(R.drawable.radio_on, resId(a.findViewById(R.id.lock_type2_img)));
        // A pick stores its value, returns RESULT_OK with the chosen string's resource id under
        // "str", and finishes with the close animation.
        a.findViewById(R.id.lock_type1).performClick();
        assertEquals(1, a.getSharedPreferences("prefs", 0).getInt("set_lock_type", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(R.string.set_lock1, shadowOf(a).getResultIntent().getIntExtra("str", 0));
        assertTrue(a.isFinishing());
        assertEquals(R.anim.close, shadowOf(a).getPendingTransitionExitAnimationResourceId());

        // A new picker shows the value 1 stored by the previous one, so the file keeps its value
        // across activities within a test.
        a = Robolectric.setupActivity(SettingsLockActivity.class);
        assertEquals(R.drawable.radio_on, resId(a.findViewById(R.id.lock_type1_img)));
        a.findViewById(R.id.lock_type2).performClick();
        assertEquals(0, a.getSharedPreferences("prefs", 0).getInt("set_lock_type", -1));
        assertEquals(R.string.set_lock2, shadowOf(a).getResultIntent().getIntExtra("str", 0));

        a = Robolectric.setupActivity(SettingsLockActivity.class);
        // lock_type0 finishes without setting a result intent, and the back key finishes with
        // RESULT_CANCELED.
        a.findViewById(R.id.lock_type0).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
        a = Robolectric.setupActivity(SettingsLockActivity.class);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
