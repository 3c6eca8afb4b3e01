/*
 * Static helpers shared by the test classes: the application and its default preferences, the
 * registration of other apps' activities and the default home in the shadow package manager, a
 * recording proxy of the widget service, drawable lookup, synthetic touches, and polling for
 * background work.
 */
package by.obvovik.UnlockScreen;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: the phone's other apps, the app's settings and touches. */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Installs another app's activity that answers MAIN with the given category. */
    static ComponentName install(String pkg, String label, String category) {
        // Every installed activity is named after its package plus ".Main".
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // The label is set on the stored ActivityInfo and written back so that the package manager
        // reports it.
        ActivityInfo ai = pm.addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(ai);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // CATEGORY_DEFAULT is added because implicit activity starts only match filters that carry
        // it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** Makes an activity the phone's default home app. */
    @SuppressWarnings("deprecation")
    static void defaultHome(ComponentName cn) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers cn as the preferred activity for MAIN with CATEGORY_HOME, under the
        // MATCH_CATEGORY_EMPTY match level, with no set of alternatives.
        app().getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, cn);
    }

    /** Records what the app deletes on the phone's widget service, as "method id". */
    static List<String> widgetService() throws ClassNotFoundException {
        List<String> calls = new ArrayList<>();
        Class<?> type = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Each call whose method name starts with "delete" is recorded with its last argument.
        // Every call returns false, 0 or null by its return type, so the app's other calls do
        // nothing.
        Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            if (m.getName().startsWith("delete")) calls.add(m.getName() + " " + args[args.length - 1]);
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : null;
        });
        // AppWidgetHost keeps the service in its static sService field, so hosts created after
        // this reach the proxy. The returned list fills as those calls arrive.
        ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", service);
        return calls;
    }

    /** The drawable resource an image view shows. */
    static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The view handles the event
        // synchronously through dispatchTouchEvent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v) {
        // A tap is a DOWN and an UP at (5, 5) inside the view.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    /** Waits for the app's own background threads, running what they post to the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper after each sleep.
        // On timeout it returns quietly, and the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
