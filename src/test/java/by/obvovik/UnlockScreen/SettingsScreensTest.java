/*
 * Robolectric tests that drive three settings screens (the home-app chooser, the four shortcut
 * slots with their app picker, and the wallpaper picker) and check what each one writes to the
 * shared preferences and shows in its views. Each test builds a real activity, acts on it through
 * clicks, key events or hand-delivered activity results, and then reads the preferences through
 * prefs(). A later activity built in the same test sees what an earlier one stored. The helpers
 * labels, image and pick feed and read these screens. The wallpaper tests run native graphics so
 * bitmaps are really decoded and scaled.
 */
package by.obvovik.UnlockScreen;

import static by.obvovik.UnlockScreen.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Inflates every adapter row with no recycled view, checks that each row has an icon, and
     * collects the label texts in adapter order, so comparing the result to a list also checks the
     * sort order.
     */
    static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.list_icon)).getDrawable());
            out.add(((TextView) row.findViewById(R.id.list_label)).getText().toString());
        }
        return out;
    }

    @Test
    public void launcherChooserStoresThePickedHomeApp() {
        ComponentName zeta = install("com.zeta", "Zeta home", Intent.CATEGORY_HOME);
        install("com.alpha", "Alpha home", Intent.CATEGORY_HOME);
        SettingsLauncherAppsActivity a = Robolectric.setupActivity(SettingsLauncherAppsActivity.class);
        ListView list = a.findViewById(R.id.list_launcher);
        // Zeta is installed first but listed last, and the app's own home entry "UnlockScreen"
        // falls between the two, so the chooser sorts by label rather than by install order.
        assertEquals(List.of("Alpha home", "UnlockScreen", "Zeta home"), labels(list));

        // Position 1 is the app itself: choosing it shows the error toast, stores nothing and
        // leaves the chooser open.
        shadowOf(list).performItemClick(1);
        assertEquals(a.getString(R.string.settings_main_launcher_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("settings_launcher_pn"));
        assertFalse(a.isFinishing());

        // Position 2 is Zeta: its package and activity class are both stored, and only a valid
        // choice closes the screen.
        shadowOf(list).performItemClick(2);
        assertEquals("com.zeta", prefs().getString("settings_launcher_pn", null));
        assertEquals(zeta.getClassName(), prefs().getString("settings_launcher_an", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void launcherChooserBackStoresNothing() {
        SettingsLauncherAppsActivity a = Robolectric.setupActivity(SettingsLauncherAppsActivity.class);
        // The chooser closes on the key release, not on the key press, and Back stores nothing.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertFalse(prefs().contains("settings_launcher_pn"));
    }

    @Test
    public void shortcutSlotStoresThePickedAppAndShowsTheNextSlot() {
        ComponentName mail = install("com.mail", "Mail", Intent.CATEGORY_LAUNCHER);
        install("com.browser", "Browser", Intent.CATEGORY_LAUNCHER);
        SettingsLabelsActivity a = Robolectric.setupActivity(SettingsLabelsActivity.class);
        tap(a.findViewById(R.id.settings_labels_switch));
        assertTrue(prefs().getBoolean("settings_label", false));

        a.findViewById(R.id.set_label1_btn).performClick();
        // The slot button starts the picker for a result; the test then builds the picker from
        // that same intent and plays its part.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsLabelsAppsActivity.class.getName(), pick.intent.getComponent().getClassName());
        SettingsLabelsAppsActivity apps = Robolectric.buildActivity(SettingsLabelsAppsActivity.class, pick.intent).setup().get();
        ListView list = apps.findViewById(R.id.list);
        // Sorted by label, position 1 is Mail.
        assertEquals(List.of("Browser", "Mail", "UnlockScreen"), labels(list));
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        Intent result = shadowOf(apps).getResultIntent();
        assertEquals("com.mail", result.getStringExtra("pn"));

        // Handing the picker's result back fills slot 1: its package and class are stored, the
        // count becomes 1, slot 1 loses the add icon, slot 2 appears with the add icon and slot 3
        // stays hidden.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("com.mail", prefs().getString("settings_label1_pn", null));
        assertEquals(mail.getClassName(), prefs().getString("settings_label1_an", null));
        assertEquals(1, prefs().getInt("settings_label_quantity", 0));
        ImageView img1 = a.findViewById(R.id.set_label1_img);
        assertNotEquals(R.drawable.add, resId(img1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_label2).getVisibility());
        assertEquals(R.drawable.add, resId(a.findViewById(R.id.set_label2_img)));
        assertEquals(View.GONE, a.findViewById(R.id.set_label3).getVisibility());

        // a cancelled pick changes nothing
        a.findViewById(R.id.set_label2_btn).performClick();
        // A cancelled result with no intent stores no keys and leaves the count at 1.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs().contains("settings_label2_pn"));
        assertEquals(1, prefs().getInt("settings_label_quantity", 0));

        // on reopen the stored app shows its icon
        SettingsLabelsActivity again = Robolectric.setupActivity(SettingsLabelsActivity.class);
        assertNotEquals(R.drawable.add, resId(again.findViewById(R.id.set_label1_img)));
    }

    @Test
    public void shortcutCountShowsTheRightSlotsAndClearEmptiesThem() {
        int[] slots = { R.id.set_label1, R.id.set_label2, R.id.set_label3, R.id.set_label4 };
        // For a count q, slots 1 to q+1 are visible, so one empty slot always follows the filled
        // ones; for example q=2 shows slots 1 to 3, and q=4 shows all four because there is no
        // fifth slot.
        for (int q = 0; q <= 4; q++) {
            prefs().edit().putInt("settings_label_quantity", q).commit();
            SettingsLabelsActivity a = Robolectric.setupActivity(SettingsLabelsActivity.class);
            for (int s = 0; s < 4; s++) {
                assertEquals("quantity " + q + " slot " + (s + 1), s <= q ? View.VISIBLE : View.GONE,
                        a.findViewById(slots[s]).getVisibility());
            }
        }
        // picking slot 2 with 4 filled keeps the count
        SettingsLabelsActivity a = Robolectric.setupActivity(SettingsLabelsActivity.class);
        a.findViewById(R.id.set_label2_btn).performClick();
        // The result is built by hand with the same "pn" and "an" extras the picker returns.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("pn", "com.mail").putExtra("an", "com.mail.Main"));
        // Refilling an already filled slot replaces its app without raising the count.
        assertEquals(4, prefs().getInt("settings_label_quantity", 0));
        assertEquals("com.mail", prefs().getString("settings_label2_pn", null));

        // Clear, called directly with a null view, removes both keys of all four slots, sets the
        // count to 0, hides the later slots and puts the add icon back on slot 1.
        a.button_clear(null);
        assertEquals(0, prefs().getInt("settings_label_quantity", -1));
        for (int s = 1; s <= 4; s++) {
            assertFalse(prefs().contains("settings_label" + s + "_pn"));
            assertFalse(prefs().contains("settings_label" + s + "_an"));
        }
        assertEquals(View.GONE, a.findViewById(R.id.set_label2).getVisibility());
        assertEquals(R.drawable.add, resId(a.findViewById(R.id.set_label1_img)));
    }

    /**
     * Builds a w by h green bitmap whose band leftmost and band rightmost columns are red, encodes
     * it as PNG and registers it with the content resolver under a media URI, so the wallpaper
     * code can read it like a gallery image. A band of 0 gives a plain green image.
     */
    static Uri image(int w, int h, int band) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < band; x++) {
                b.setPixel(x, y, Color.RED);
                b.setPixel(w - 1 - x, y, Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] png = out.toByteArray();
        // The URI carries the size, so each image gets its own registration.
        Uri uri = Uri.parse("content://media/external/images/media/" + w + "x" + h);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        return uri;
    }

    static void pick(SettingsWallpapersActivity a, Uri uri) throws Exception {
        // Toasts are reset first, so the latest toast afterwards can only come from this pick.
        ShadowToast.reset();
        a.button_choose(null);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Processing runs behind a dialog, so the helper waits for that dialog to close before the
        // caller checks the file and the toast.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpaperIsScaledCroppedToTheScreenAndSaved() throws Exception {
        SettingsWallpapersActivity a = Robolectric.setupActivity(SettingsWallpapersActivity.class);
        tap(a.findViewById(R.id.settings_wallpapers_switch));
        assertTrue(prefs().getBoolean("settings_wallpaper", false));
        assertEquals(R.drawable.default_wallpaper, resId(a.findViewById(R.id.settings_wallpapers_image)));
        // a wide image is matched on height, sampled by 2 and scaled, then cropped in its centre
        pick(a, image(5 * a.h / 2, 5 * a.h / 2, 9 * a.h / 25));
        File file = a.getFileStreamPath("my_wallpaper.png");
        Bitmap saved = BitmapFactory.decodeStream(a.openFileInput("my_wallpaper.png"));
        // Scaling may round, so the saved size may differ from the screen by one pixel.
        assertEquals(a.w, saved.getWidth(), 1);
        assertEquals(a.h, saved.getHeight(), 1);
        assertEquals(Color.GREEN, saved.getPixel(1, a.h / 2));
        assertEquals(Color.GREEN, saved.getPixel(saved.getWidth() - 2, a.h / 2));
        // No toast means the image was accepted.
        assertNull(ShadowToast.getLatestToast());
        ImageView shown = a.findViewById(R.id.settings_wallpapers_image);
        // The preview's width matches the saved file, so the preview shows the cropped result and
        // not the picked image.
        assertEquals(saved.getWidth(), shown.getDrawable().getIntrinsicWidth());

        // The default button deletes the saved file and shows the bundled wallpaper again.
        a.button_default(null);
        assertFalse(file.exists());
        assertEquals(R.drawable.default_wallpaper, resId(shown));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smallOrUnreadableImagesAreRefused() throws Exception {
        SettingsWallpapersActivity a = Robolectric.setupActivity(SettingsWallpapersActivity.class);
        String error = a.getString(R.string.settings_wallpapers_error);
        // An image one pixel narrower than the screen, one a pixel shorter, and a file that
        // doesn't exist are each refused with the same toast, and no wallpaper file is written.
        pick(a, image(a.w - 1, 2 * a.h, 0));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        pick(a, image(2 * a.w, a.h - 1, 0));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        pick(a, Uri.fromFile(new File(a.getFilesDir(), "missing.png")));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(a.getFileStreamPath("my_wallpaper.png").exists());
    }
}
