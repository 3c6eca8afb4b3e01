/*
 * Robolectric tests for the widget settings screen, a grid of square cells holding up to five app
 * widgets. The tests check how widgets are placed, dragged, resized and removed, and how each
 * slot's id, size in cells and origin cell are stored under settings_widgetN_ keys. The add helper
 * plays the system widget picker: it sets the id the host will allocate, binds provider info to
 * that id and returns the pick result. The gesture helper sends touch sequences to the grid.
 * service collects the widget-service calls as text, so the tests can check that ids and the host
 * are deleted.
 */
package by.obvovik.UnlockScreen;

import static by.obvovik.UnlockScreen.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetActivityTest {

    /**
     * Widget-service calls logged as strings such as "deleteAppWidgetId 100"; a fresh log is set
     * up before each test.
     */
    List<String> service;
    /**
     * Ids handed out by add, counting up from 100, so the ids within one test are consecutive and
     * a slot number can be worked out from an id.
     */
    int nextId = 100;

    @Before
    public void widgetService() throws Exception {
        service = Phone.widgetService();
    }

    /**
     * Minimum sizes are in pixels; the grid turns them into cells as min / cell_width + 1 in
     * integer division. For example cell+20 needs 2 cells, cell/2 and 0 need 1, and 2*cell needs
     * 3.
     */
    static AppWidgetProviderInfo provider(int minWidth, int minHeight, boolean configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.clock", "com.clock.Widget");
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        if (configure) info.configure = new ComponentName("com.clock", "com.clock.Configure");
        return info;
    }

    /** Add, then the phone's widget picker binds the allocated id to the provider. */
    int add(SettingsWidgetActivity a, AppWidgetProviderInfo info) {
        // The id must be set before the click, because the click allocates it from the host and
        // sends it in the pick intent; binding the provider before delivering the result lets the
        // activity look up its sizes.
        int id = nextId++;
        shadowOf(a.awh).setAppWidgetIdToAllocate(id);
        a.button_add_widget(null);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        assertEquals(id, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        shadowOf(AppWidgetManager.getInstance(a)).addBoundWidget(id, info);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        return id;
    }

    /**
     * Returns id, width, height, beginx and beginy for a slot, with -1 where a key is missing.
     */
    static int[] stored(int slot) {
        String k = "settings_widget" + slot + "_";
        return new int[] { prefs().getInt(k + "id", -1), prefs().getInt(k + "width", -1), prefs().getInt(k + "height", -1),
                prefs().getInt(k + "beginx", -1), prefs().getInt(k + "beginy", -1) };
    }

    /** A touch gesture on the grid, with a layout pass before the release as on a phone. */
    static void gesture(SettingsWidgetActivity a, int x, int y, int dx, int dy) {
        View grid = a.settings_widget_view;
        // Press at (x, y), a single move by (dx, dy), a measure and layout at the grid's current
        // size, then release at the end point.
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        touch(grid, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void addPlacesWidgetsOnTheFirstFreeCells() {
        SettingsWidgetActivity a = Robolectric.setupActivity(SettingsWidgetActivity.class);
        int cell = a.cell_width;
        // The grid defaults to 4 columns by 2 rows and is sized in whole cells.
        assertEquals("4 x 2", ((TextView) a.findViewById(R.id.settings_widget_cell_text)).getText().toString());
        assertEquals(4, prefs().getInt("settings_widget_column", 0));
        assertEquals(2, prefs().getInt("settings_widget_row", 0));
        assertEquals(4 * cell, a.settings_widget_view.getLayoutParams().width);
        assertEquals(2 * cell, a.settings_widget_view.getLayoutParams().height);
        tap(a.findViewById(R.id.settings_widget_switch));
        assertTrue(prefs().getBoolean("settings_widget", false));

        // A 2 by 1 widget goes to the first free cell, (0,0), and its view is 2 cells wide at x 0.
        int first = add(a, provider(cell + 20, cell / 2, false));
        assertArrayEquals(new int[] { first, 2, 1, 0, 0 }, stored(1));
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) a.widget1_view.getLayoutParams();
        assertEquals(2 * cell, lp.width);
        assertEquals(0, lp.x);
        // add returns the id, so id - first + 1 is the slot. The second 2 by 1 widget fills (2,0);
        // the third is 1 by 1 and, with row 0 full, goes to (0,1).
        assertArrayEquals(new int[] { first + 1, 2, 1, 2, 0 }, stored(add(a, provider(cell + 20, 0, false)) - first + 1));
        assertArrayEquals(new int[] { first + 2, 1, 1, 0, 1 }, stored(add(a, provider(0, 0, false)) - first + 1));

        // a provider with a configure step is placed after it
        int id = nextId;
        shadowOf(a.awh).setAppWidgetIdToAllocate(id);
        a.button_add_widget(null);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(AppWidgetManager.getInstance(a)).addBoundWidget(id, provider(0, 0, true));
        Intent picked = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Until configuration succeeds, nothing is stored in slot 4.
        assertEquals(-1, stored(4)[0]);
        ShadowActivity.IntentForResult configure = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
        assertEquals("com.clock.Configure", configure.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(configure.intent, Activity.RESULT_OK, picked);
        // After configuration it takes the next free cell, (1,1).
        assertArrayEquals(new int[] { id, 1, 1, 1, 1 }, stored(4));
        nextId++;

        // a widget that fits nowhere is refused and its id deleted
        int big = add(a, provider(2 * cell, 0, false));
        assertEquals(-1, stored(5)[0]);
        assertEquals(a.getString(R.string.settings_widget_error), ShadowToast.getTextOfLatestToast());
        assertTrue(service.contains("deleteAppWidgetId " + big));

        // a cancelled pick deletes the allocated id
        shadowOf(a.awh).setAppWidgetIdToAllocate(200);
        a.button_add_widget(null);
        pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 200));
        assertTrue(service.contains("deleteAppWidgetId 200"));

        // at five widgets add does nothing
        add(a, provider(0, 0, false));
        assertEquals(5, a.widget_count);
        a.button_add_widget(null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void dragAndResizeSnapToFreeCells() {
        SettingsWidgetActivity a = Robolectric.setupActivity(SettingsWidgetActivity.class);
        int c = a.cell_width;
        // Two 2 by 1 widgets sit at (0,0) and (2,0).
        add(a, provider(c + 20, 0, false));
        add(a, provider(c + 20, 0, false));
        ShadowLooper.idleMainLooper();

        // drag from the middle: down a row, a little short of a whole cell
        gesture(a, c, c / 2, 10, c - 30);
        assertArrayEquals(new int[] { 2, 1, 0, 1 }, java.util.Arrays.copyOfRange(stored(1), 1, 5));
        // onto the other widget, and off the grid, it goes back
        gesture(a, c, c + c / 2, 2 * c, -c);
        gesture(a, c, c + c / 2, 0, c);
        assertArrayEquals(new int[] { 2, 1, 0, 1 }, java.util.Arrays.copyOfRange(stored(1), 1, 5));
        assertEquals(c, ((AbsoluteLayout.LayoutParams) a.widget1_view.getLayoutParams()).y);

        // resize from the top edge up a row: the origin moves with it
        gesture(a, c, c + 5, 0, -c);
        assertArrayEquals(new int[] { 2, 2, 0, 0 }, java.util.Arrays.copyOfRange(stored(1), 1, 5));
        // from the right edge onto the other widget: refused
        gesture(a, 2 * c - 5, c, c, 0);
        assertEquals(2, stored(1)[1]);
        // from the bottom edge far up: never below one cell
        gesture(a, c, 2 * c - 5, 0, -3 * c);
        assertArrayEquals(new int[] { 2, 1, 0, 0 }, java.util.Arrays.copyOfRange(stored(1), 1, 5));
    }

    @Test
    public void deleteRemovesAllWidgetsAndAShrunkGridDoesToo() {
        SettingsWidgetActivity a = Robolectric.setupActivity(SettingsWidgetActivity.class);
        int first = add(a, provider(0, 0, false));
        add(a, provider(0, 0, false));
        // Deleting frees every widget id, deletes the host, removes all slot keys, empties the
        // grid and sets the count to 0.
        a.button_delete_widget(null);
        assertTrue(service.containsAll(List.of("deleteAppWidgetId " + first, "deleteAppWidgetId " + (first + 1),
                "deleteHost " + SettingsWidgetActivity.APPWIDGET_HOST_ID)));
        for (int slot = 1; slot <= 5; slot++) {
            assertFalse(prefs().contains("settings_widget" + slot + "_id"));
        }
        assertEquals(0, a.settings_widget_view.getChildCount());
        assertEquals(0, a.widget_count);

        // stored widgets come back on their cells; rows that shrink below them remove them all
        add(a, provider(0, a.cell_width, false));
        assertEquals(2, stored(1)[2]);
        SettingsWidgetActivity again = Robolectric.setupActivity(SettingsWidgetActivity.class);
        assertEquals(1, again.settings_widget_view.getChildCount());
        // The log is cleared so that the deleteHost check below can only come from the next
        // opening.
        service.clear();
        prefs().edit().putBoolean("settings_label", true).putBoolean("settings_info", true).commit();
        // With both of these flags set, the screen opens with a single row, which is too short for
        // the stored 2-row widget, so the widget is removed and the host deleted.
        again = Robolectric.setupActivity(SettingsWidgetActivity.class);
        assertEquals(1, again.rows);
        assertEquals(-1, stored(1)[0]);
        assertEquals(0, again.settings_widget_view.getChildCount());
        assertTrue(service.contains("deleteHost " + SettingsWidgetActivity.APPWIDGET_HOST_ID));
    }
}
