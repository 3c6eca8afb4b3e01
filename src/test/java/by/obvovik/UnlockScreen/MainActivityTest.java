/*
 * Tests the lock screen activity end to end. lock() builds and shows it below a padded status bar,
 * and the tests then send touches and broadcasts. They check view visibility, the panels chosen by
 * preferences, and what the activity started, broadcast, or wrote to system settings. Before each
 * test, the battery is set by a sticky broadcast to 57% and discharging, and the screen-off
 * timeout to 30000 ms. The fake call log, SMS and calendar database is installed before each test
 * and closed after it. Counts and calendar events load off the main thread, so the tests poll with
 * Phone.await before reading them.
 */
package by.obvovik.UnlockScreen;

import static by.obvovik.UnlockScreen.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The decor view's top padding in pixels. The activity reports it as the SBH extra when it
     * starts the status-bar service, as the first test asserts.
     */
    static final int STATUS_BAR = 24;
    /**
     * The last controller from lock() is kept so that a test can pause that activity or change its
     * window focus.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void phone() {
        // Sticky broadcasts are kept, so a receiver that registers later gets this value at once.
        battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // Each test gets a fresh in-memory database, closed again in closeData.
        PhoneData.install();
    }

    @After
    public void closeData() {
        PhoneData.db.close();
    }

    static void battery(int level, int status) {
        // A new sticky broadcast replaces the earlier one, so later readers see only the latest
        // level and status.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    static void on(String... keys) {
        // Each key is written as true and committed on its own.
        for (String key : keys) prefs().edit().putBoolean(key, true).commit();
    }

    /** Shows the lock screen below a status bar and gives it focus, as MainService would. */
    MainActivity lock() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // The padding is set after setup. The looper is then idled so that the posted work reading
        // it runs before focus is given.
        a.getWindow().getDecorView().setPadding(0, STATUS_BAR, 0, 0);
        ShadowLooper.idleMainLooper();
        // Gaining window focus is what starts the status-bar service, and losing it stops the
        // service (see the vibration test).
        controller.windowFocusChanged(true);
        return a;
    }

    /**
     * Sends DOWN and MOVE but no UP, so the move alone must cross the activity's threshold for a
     * pick or an unlock.
     */
    static void swipe(MainActivity a, int x, int y, int dx, int dy) {
        touch(a.main_touch, MotionEvent.ACTION_DOWN, x, y);
        touch(a.main_touch, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    /** Where a view stands from the left of main_touch. */
    static int x(MainActivity a, View v) {
        int[] at = new int[2], touch = new int[2];
        v.getLocationInWindow(at);
        a.main_touch.getLocationInWindow(touch);
        // Subtracting main_touch's position in the window gives an x in main_touch's own
        // coordinates, where touches are sent.
        return at[0] - touch[0];
    }

    /**
     * A negative i counts from the end of every broadcast sent so far, so -1 is the latest. Each
     * one checked must be the LockState action.
     */
    static Boolean lockState(int i) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(i < 0 ? sent.size() + i : i);
        assertEquals("by.obvovik.UnlockScreen.LockState", last.getAction());
        // A missing "state" extra reads as false.
        return last.getBooleanExtra("state", false);
    }

    static int timeout() {
        // Returns -1 when the timeout is not set.
        return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    @Test
    public void swipeOnTheBackgroundUnlocks() {
        MainActivity a = lock();
        assertFalse(MainService.unlocked);
        assertTrue(lockState(-1));
        // While locked, the timeout is lowered from 30000 to 5000 ms, and it is put back on
        // unlock.
        assertEquals(5000, timeout());
        assertEquals(STATUS_BAR, shadowOf(a).getNextStartedService().getIntExtra("SBH", 0));

        // A DOWN opens the circle at its first frame, and a 10 px move advances it to the third
        // frame. A release closes it within 100 ms without unlocking.
        touch(a.main_touch, MotionEvent.ACTION_DOWN, 40, 150);
        assertEquals(View.VISIBLE, a.main_circle.getVisibility());
        assertEquals(R.drawable.unlock_anim_01, resId(a.main_unlock_anim));
        touch(a.main_touch, MotionEvent.ACTION_MOVE, 50, 150);
        assertEquals(R.drawable.unlock_anim_03, resId(a.main_unlock_anim));
        touch(a.main_touch, MotionEvent.ACTION_UP, 50, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("a release closes the circle", View.GONE, a.main_circle.getVisibility());
        assertFalse(MainService.unlocked);

        // A (90, 90) move is about 127 px along the diagonal, enough to unlock. The pause that
        // follows finishes the activity, broadcasts LockState false, restores the 30000 ms timeout
        // and stops the strip service.
        swipe(a, 40, 150, 90, 90);
        assertTrue(MainService.unlocked);
        controller.pause();
        assertTrue(a.isFinishing());
        assertFalse(lockState(-1));
        assertEquals(30000, timeout());
        assertEquals(StatusbarService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void panelsFollowTheSettings() throws Exception {
        // These two keys are committed as false here, and the test then finds every panel hidden.
        prefs().edit().putBoolean("settings_time_date", false).putBoolean("settings_notification", false).commit();
        MainActivity a = lock();
        for (View v : new View[] { a.main_wallpaper, a.main_battery_view, a.main_time_date_view, a.main_widget_view,
                a.main_info_text, a.main_label_layout, a.main_notification_layout, a.main_calendar_empty }) {
            assertEquals(View.GONE, v.getVisibility());
        }

        on("settings_wallpaper", "settings_time_date", "settings_info", "settings_notification", "settings_calendar");
        // A settings_date of "0" gives the short "EE, d MMM" date, and "1" gives the long weekday
        // and month names.
        prefs().edit().putString("settings_date", "0").commit();
        a = lock();
        assertEquals(R.drawable.default_wallpaper, resId(a.main_wallpaper));
        assertEquals(new SimpleDateFormat("EE, d MMM").format(new Date()),
                ((TextView) a.findViewById(R.id.main_date_text)).getText().toString());
        assertTrue(a.main_info_text.isShown() && a.main_info_text.isSelected());
        assertEquals(a.getString(R.string.main_swipe1), a.main_info_text.getText().toString());
        assertTrue(a.main_notification_layout.isShown() && a.main_calendar_empty.isShown());

        // the clock redraws on each minute's tick
        View clock = a.main_time_date_view.getChildAt(0);
        // The flag is cleared first so that only an invalidation caused by the tick broadcast
        // counts.
        shadowOf(clock).clearWasInvalidated();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(clock).wasInvalidated());

        // A PNG named my_wallpaper.png in the app's files replaces the default wallpaper. The 4 px
        // width proves the file was loaded rather than the resource.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, a.openFileOutput("my_wallpaper.png", 0));
        prefs().edit().putString("settings_date", "1").commit();
        a = lock();
        assertEquals(4, a.main_wallpaper.getDrawable().getIntrinsicWidth());
        assertEquals(new SimpleDateFormat("EEEEEEEEEEE, d MMMMMMMM").format(new Date()),
                ((TextView) a.findViewById(R.id.main_date_text)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockDrawsTheTimeFromDigitBitmaps() {
        // With an Arabic default locale, the digits drawn must still match the time formatted for
        // Locale.US, so the bitmaps are picked from ASCII digits.
        Locale.setDefault(new Locale("ar", "EG"));
        Time clock = new Time(app(), null);
        clock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        Bitmap shot = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(shot));
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        int dw = clock.digit_0.getWidth(), dot = clock.digit_dot.getWidth();
        // Left offsets of the two digits, the dot and the two digits after it. The row is 4*dw+dot
        // wide and centred in 300 px. For example, with dw 40 and dot 20 the row starts at 60, and
        // the centre of the fourth glyph is 60+100+20 = 180.
        int[] lefts = { 0, dw, 2 * dw, 2 * dw + dot, 3 * dw + dot };
        for (int i = 0; i < 5; i++) {
            Bitmap expected = i == 2 ? clock.digit_dot : clock.digit(time.substring(i, i + 1));
            int x = (300 - 4 * dw - dot) / 2 + lefts[i] + expected.getWidth() / 2, y = expected.getHeight() / 2;
            // Each glyph's centre pixel is compared with the shot at the same height, so the
            // glyphs must be drawn from the top, at y 0.
            assertEquals(time + " at " + i, expected.getPixel(expected.getWidth() / 2, y), shot.getPixel(x, y));
        }
    }

    @Test
    public void batteryShowsItsLevelChargingAndFull() {
        on("settings_battery");
        MainActivity a = lock();
        // While discharging, the text shows the level with a percent sign and the charging image
        // stays hidden.
        assertEquals("57%", a.main_battery_text.getText().toString());
        assertEquals(View.GONE, a.main_battery_img.getVisibility());

        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        // The power broadcasts make the activity read the sticky battery state again. Charging
        // shows the image, and full shows the full text instead of a percentage.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals("60%", a.main_battery_text.getText().toString());
        assertEquals(View.VISIBLE, a.main_battery_img.getVisibility());

        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.main_full_txt), a.main_battery_text.getText().toString());
        assertEquals(View.GONE, a.main_battery_img.getVisibility());
    }

    @Test
    public void badgesCountMissedCallsAndUnreadSmsAndOpenThem() throws Exception {
        // Only type 3 rows with new = 1 count, so the incoming call and the seen missed call are
        // skipped, giving 2. The SMS table is empty, so the second badge is hidden.
        PhoneData.db.execSQL("INSERT INTO call_log (type, new) VALUES (3, 1), (3, 1), (1, 1), (3, 0)");
        MainActivity a = lock();
        await(() -> a.count_call != null);
        assertEquals("2", ((TextView) a.findViewById(R.id.main_notification1_text)).getText().toString());
        assertEquals(View.GONE, a.main_notification2.getVisibility());

        // a single badge stands in the middle: a swipe from its outer edge takes it
        int mid = a.dimension_screen_width / 2, y = a.dimension_notification_y + 35;
        // Starting 3 px inside the lone badge's left edge and moving 10 px down picks the badge:
        // the circle opens showing its count.
        swipe(a, x(a, a.main_notification1) + 3, y, 0, 10);
        assertEquals(View.VISIBLE, a.main_layout_in_circle.getVisibility());
        assertEquals("2", ((TextView) a.findViewById(R.id.main_layout_in_circle_text)).getText().toString());
        // Moving 130 px above the badges at the centre unlocks and opens the call log as a VIEW of
        // the calls directory type.
        touch(a.main_touch, MotionEvent.ACTION_MOVE, mid, y - 130);
        assertTrue(MainService.unlocked);
        Intent calls = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, calls.getAction());
        assertEquals("vnd.android.cursor.dir/calls", calls.getType());

        // Two unread rows give "2". A swipe starting 67 px into the second badge and moving 130 px
        // right opens the messaging conversation list.
        PhoneData.db.execSQL("INSERT INTO sms (read) VALUES (0), (1), (0)");
        MainActivity b = lock();
        await(() -> b.count_sms != null);
        assertEquals("2", ((TextView) b.findViewById(R.id.main_notification2_text)).getText().toString());
        swipe(b, x(b, b.main_notification2) + 67, y, 130, 0);
        assertEquals("com.android.mms.ui.ConversationList", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calendarStripShowsTheNextEventAndOpensIt() throws Exception {
        on("settings_calendar");
        MainActivity a = lock();
        // calendar_height turns positive once the strip is laid out, and with no events it shows
        // the no-events text.
        await(() -> a.calendar_height > 0);
        assertEquals(a.getString(R.string.main_calendar_noevents), a.main_calendar_text.getText().toString());

        long now = System.currentTimeMillis();
        // "Past" has already ended. "Dentist" (id 5) starts in 1 h and "Later" (id 8) in 2.5 h.
        // The strip must show the nearest upcoming event, whatever the row order or id.
        PhoneData.db.execSQL("INSERT INTO events (_id, calendar_id, title, dtstart, dtend) VALUES (2, 1, 'Past', 0, 60000),"
                + " (8, 1, 'Later', ?, ?), (5, 1, 'Dentist', ?, ?)", new Object[] { now + 9000000, now + 9600000, now + 3600000, now + 5400000 });
        MainActivity b = lock();
        await(() -> b.calendar_id != null);
        assertTrue(b.main_calendar_text.getText().toString().endsWith("Dentist"));
        assertEquals(View.GONE, b.main_calendar_name.getVisibility());

        // a press on the lowest pixels of the lowered strip, through the window, starts a pull
        int bottom = b.dimension_screen_height - STATUS_BAR;
        touch(b.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100, bottom + STATUS_BAR - 2);
        assertEquals(View.VISIBLE, b.main_calendar_name.getVisibility());
        touch(b.main_touch, MotionEvent.ACTION_MOVE, 100, bottom - b.calendar_height / 2 + 20);
        touch(b.main_touch, MotionEvent.ACTION_UP, 100, bottom - b.calendar_height / 2 + 20);
        // Released 20 px below the strip's half height, it drops to state 1.
        assertEquals("released low it goes down", 1, b.calendar_state);
        touch(b.main_touch, MotionEvent.ACTION_DOWN, 100, bottom - 10);
        touch(b.main_touch, MotionEvent.ACTION_MOVE, 100, bottom - b.calendar_height);
        // the strip follows the finger, 18 px below it, and stops when wholly up
        assertEquals(bottom - b.calendar_height + 18 - (bottom - 222),
                ((AbsoluteLayout.LayoutParams) b.main_calendar_layout_mini.getLayoutParams()).y);
        touch(b.main_touch, MotionEvent.ACTION_UP, 100, bottom - b.calendar_height);
        // Released fully up, it settles in state 2 with the event name shown.
        assertEquals(2, b.calendar_state);
        assertEquals(View.VISIBLE, b.main_calendar_name.getVisibility());

        // Clicking the name unlocks and opens event 5, passing its start and end times as extras.
        // A long click on the text opens the calendar app itself.
        b.main_calendar_name.performClick();
        Intent event = shadowOf(b).getNextStartedActivity();
        assertEquals("content://com.android.calendar/events/5", event.getDataString());
        assertEquals(now + 3600000, event.getLongExtra("beginTime", 0));
        assertEquals(now + 5400000, event.getLongExtra("endTime", 0));
        assertTrue(MainService.unlocked);

        b.main_calendar_text.performLongClick();
        assertEquals("com.android.calendar.LaunchActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortcutSwipeLaunchesItsApp() {
        ComponentName mail = install("com.mail", "Mail", Intent.CATEGORY_LAUNCHER);
        on("settings_label");
        // Label 1 points at a package that is not installed, so it is hidden. Label 2 points at
        // the installed app and shows its icon.
        prefs().edit().putString("settings_label1_pn", "com.gone").putString("settings_label1_an", "com.gone.Main")
                .putString("settings_label2_pn", "com.mail").putString("settings_label2_an", mail.getClassName()).commit();
        MainActivity a = lock();
        assertEquals(View.GONE, a.main_label1.getVisibility());
        assertEquals(View.VISIBLE, a.main_label2.getVisibility());
        assertNotNull(a.main_label2_img.getDrawable());

        // A 20 px drag down from the second label picks it up without unlocking. Carrying it 160
        // px below the label unlocks and launches the app with the launcher category and only the
        // new-task flag.
        swipe(a, a.dimension_label_x2 + 10, a.dimension_label_y + 10, 0, 20);
        assertEquals(View.VISIBLE, a.main_icon_in_circle.getVisibility());
        assertFalse(MainService.unlocked);
        touch(a.main_touch, MotionEvent.ACTION_MOVE, a.dimension_label_x2 + 10, a.dimension_label_y + 160);
        assertTrue(MainService.unlocked);
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertEquals(mail, launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags());
    }

    @Test
    public void widgetsStandOnTheirCells() {
        on("settings_widget");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.clock", "com.clock.Widget");
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(7, info);
        // A 4 by 3 grid with a 2 by 1 widget whose top-left cell is (1, 1). The expected 160 by
        // 100 size at (80, 100) means cells here are 80 px wide and 100 px high.
        prefs().edit().putInt("settings_widget_column", 4).putInt("settings_widget_row", 3)
                .putInt("settings_widget1_id", 7).putInt("settings_widget1_width", 2).putInt("settings_widget1_height", 1)
                .putInt("settings_widget1_beginx", 1).putInt("settings_widget1_beginy", 1).commit();
        MainActivity a = lock();
        assertEquals(1, a.main_widget_view.getChildCount());
        AppWidgetHostView view = (AppWidgetHostView) a.main_widget_view.getChildAt(0);
        assertEquals(7, view.getAppWidgetId());
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        assertEquals(List.of(160, 100, 80, 100), List.of(lp.width, lp.height, lp.x, lp.y));
        // with fewer free rows than the grid had, it is cut to the rows its widgets need, or to none
        assertEquals(200, a.main_widget_view.getLayoutParams().height);
        on("settings_label", "settings_battery");
        a = lock();
        assertEquals(0, a.main_widget_view.getLayoutParams().height);
        assertEquals(0, a.main_widget_view.getChildCount());
    }

    @Test
    public void keysAreConsumedAndDoubleHomeUnlocks() throws InterruptedException {
        MainActivity a = lock();
        // Each of these keys is consumed on every press. Two HOME presses in a row do nothing
        // while settings_home is off.
        for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_HOME }) {
            assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
            assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertFalse("double home is off", MainService.unlocked);
        assertFalse(a.isFinishing());

        on("settings_home");
        a = lock();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        // A 400 ms gap is too long for a double press. The third press follows the second at once,
        // so that pair unlocks.
        Thread.sleep(400);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        assertFalse("too slow", MainService.unlocked);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        assertTrue(MainService.unlocked);
    }

    @Test
    public void vibrationAndTheStatusBarStripFollowTheirSettings() {
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity a = lock();
        // With vibration off, nothing vibrates when the lock screen shows. The strip service is
        // started on focus and stopped when focus is lost.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNotNull(shadowOf(a).getNextStartedService());
        controller.windowFocusChanged(false);
        assertEquals(StatusbarService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());

        on("settings_vibration", "settings_statusbar");
        a = lock();
        // With vibration on, showing the lock screen vibrates for 30 ms. With settings_statusbar
        // on, the strip service is not started.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertNull(shadowOf(a).getNextStartedService());
    }
}
