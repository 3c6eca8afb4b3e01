/*
 * Tests the settings screen. The master switch saves settings_app_enable and starts or stops
 * MainService, and switch rows store their keys. List rows show their chosen entry and open the
 * other settings screens or the info dialog. A start dialog depends on the chosen launcher and the
 * default home app. The Switcher view handles taps, drags and cancels. Rows are found by
 * preference key in the list adapter, and the visible dialog is read from ShadowAlertDialog.
 */
package by.obvovik.UnlockScreen;

import static by.obvovik.UnlockScreen.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each key must be a SwitchPreference whose row's Switcher, when tapped, writes true under
     * that key.
     */
    static final String[] SWITCH_KEYS = { "settings_wallpaper_feedback", "settings_notification",
            "settings_calendar", "settings_time_date", "settings_battery", "settings_info",
            "settings_widget_feedback", "settings_home", "settings_vibration", "settings_statusbar" };

    /**
     * Returns the adapter index of the row whose preference has this key, failing the test if no
     * row has it.
     */
    static int position(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) return i;
        }
        throw new AssertionError("no row " + key);
    }

    static String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was made or the latest one is no longer showing.
        return d != null && d.isShowing() ? shadowOf(d).getTitle().toString() : null;
    }

    @Test
    public void masterSwitchSavesAndStartsOrStopsTheService() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        Switcher sw = a.findViewById(R.id.settings_switch);
        // Each tap flips the switch. On stores true and starts MainService, and off stores false
        // and stops it.
        tap(sw);
        assertTrue(prefs().getBoolean("settings_app_enable", false));
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        tap(sw);
        assertFalse(prefs().getBoolean("settings_app_enable", true));
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void openingWithTheAppEnabledStartsTheService() {
        prefs().edit().putBoolean("settings_app_enable", true).commit();
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        // When settings_app_enable is already true, opening the screen shows the switch on and
        // starts the service.
        assertTrue(((Switcher) a.findViewById(R.id.settings_switch)).state);
        assertEquals(MainService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listsShowTheChosenEntryAndEachSwitchRowStoresItsKey() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        ListPreference lock = (ListPreference) a.findPreference("settings_lock");
        ListPreference date = (ListPreference) a.findPreference("settings_date");
        // Each list's summary is the entry for its current value. setValue updates the summary and
        // commits the value to the preferences.
        assertEquals("On", lock.getSummary());
        assertEquals("Long: Monday, 5 January", date.getSummary());
        lock.setValue("0");
        date.setValue("0");
        assertEquals("Off", lock.getSummary());
        assertEquals("Short: Mon, 5 Jan", date.getSummary());
        assertEquals("0", prefs().getString("settings_lock", null));

        ListView list = a.getListView();
        for (String key : SWITCH_KEYS) {
            assertTrue(key, a.findPreference(key) instanceof SwitchPreference);
            // A null convertView makes the adapter build a new row, so the second getView shows
            // the value read back from storage.
            View row = list.getAdapter().getView(position(list, key), null, list);
            Switcher sw = row.findViewById(R.id.switcher);
            assertFalse(key, sw.state);
            tap(sw);
            assertTrue(key, prefs().getBoolean(key, false));
            // a redrawn row shows the stored value
            assertTrue(key, ((Switcher) list.getAdapter().getView(position(list, key), null, list)
                    .findViewById(R.id.switcher)).state);
        }
        assertFalse(a.findPreference("settings_home").isEnabled());
    }

    @Test
    public void rowsOpenTheirScreensAndTheInfoDialog() {
        // With the chosen launcher set to this app's own package, no dialog shows on open.
        prefs().edit().putString("settings_launcher_pn", "by.obvovik.UnlockScreen").commit();
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        assertNull(dialogTitle());
        ListView list = a.getListView();
        String[][] rows = { { "settings_label", SettingsLabelsActivity.class.getName() },
                { "settings_wallpaper", SettingsWallpapersActivity.class.getName() },
                { "settings_widget", SettingsWidgetActivity.class.getName() },
                { "settings_main_launcher", SettingsLauncherAppsActivity.class.getName() } };
        for (String[] row : rows) {
            // Each row's click starts the screen named next to its key.
            shadowOf(list).performItemClick(position(list, row[0]));
            assertEquals(row[0], row[1], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(list).performItemClick(position(list, "settings_main_info"));
        assertEquals(a.getString(R.string.preference_main_info_title), dialogTitle());
    }

    @Test
    public void startDialogFollowsTheLauncherAndTheDefaultHome() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        // With no launcher chosen, the info dialog opens on start.
        assertEquals(a.getString(R.string.preference_main_info_title), dialogTitle());
        a.info_dialog.dismiss();

        // With another launcher chosen while this app is still the default home, no dialog
        // appears. Once another app is the default home, the launcher warning shows.
        prefs().edit().putString("settings_launcher_pn", "com.other.home").commit();
        Robolectric.setupActivity(SettingsActivity.class);
        assertNull("this app is the default home", dialogTitle());

        defaultHome(install("com.other.home", "Other home", Intent.CATEGORY_HOME));
        Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(a.getString(R.string.settings_main_launcher_warning_name), dialogTitle());
    }

    @Test
    public void theOpenDialogComesBackAfterRecreation() {
        prefs().edit().putString("settings_launcher_pn", "com.other.home").commit();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListView list = c.get().getListView();
        shadowOf(list).performItemClick(position(list, "settings_main_info"));
        // A dialog that was open before recreation is shown again afterwards. After it is
        // dismissed, recreating shows nothing, even though the conditions for the warning now
        // hold.
        c.recreate();
        assertEquals(c.get().getString(R.string.preference_main_info_title), dialogTitle());
        c.get().info_dialog.dismiss();

        defaultHome(install("com.other.home", "Other home", Intent.CATEGORY_HOME));
        c.recreate();
        assertNull("no dialog was open", dialogTitle());
        // A fresh activity shows the warning on start, and recreating it brings the warning back.
        c = Robolectric.buildActivity(SettingsActivity.class).setup();
        c.recreate();
        assertEquals(c.get().getString(R.string.settings_main_launcher_warning_name), dialogTitle());
    }

    @Test
    public void switcherTapsDragsAndCancels() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        Switcher sw = a.findViewById(R.id.settings_switch);
        // w is the switch's width. When on, the knob sits at draw_x = w/2, so the full travel is
        // w/2.
        int w = sw.w;
        assertTrue(w > 0);
        // a drag past the middle settles on
        touch(sw, MotionEvent.ACTION_DOWN, 2, 5);
        touch(sw, MotionEvent.ACTION_MOVE, 2 + w / 4 + 4, 5);
        touch(sw, MotionEvent.ACTION_UP, 2 + w / 4 + 4, 5);
        assertTrue(sw.state);
        assertTrue(prefs().getBoolean("settings_app_enable", false));
        // a drag short of the middle goes back, and still reports the state
        touch(sw, MotionEvent.ACTION_DOWN, w / 2, 5);
        touch(sw, MotionEvent.ACTION_MOVE, w / 2 - w / 8, 5);
        touch(sw, MotionEvent.ACTION_UP, w / 2 - w / 8, 5);
        assertTrue(sw.state);
        assertEquals(w / 2, sw.draw_x);
        // a cancelled drag changes nothing and calls no listener
        prefs().edit().clear().commit();
        touch(sw, MotionEvent.ACTION_DOWN, w / 2, 5);
        touch(sw, MotionEvent.ACTION_MOVE, 0, 5);
        touch(sw, MotionEvent.ACTION_CANCEL, 0, 5);
        assertTrue(sw.state);
        assertFalse(prefs().contains("settings_app_enable"));
        // set_state calls no listener
        sw.set_state(false);
        assertFalse(sw.state);
        assertFalse(prefs().contains("settings_app_enable"));
    }
}
