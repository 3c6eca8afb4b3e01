/*
 * Starts MainService for any broadcast it receives, but only when the settings_app_enable
 * preference is true. While the SIM still waits for a PIN or PUK, it sets a one-shot alarm that
 * broadcasts back to this same receiver instead, so the check repeats every 10 seconds until the
 * SIM is unlocked.
 */
package by.obvovik.UnlockScreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean settings_app_enable = pref.getBoolean("settings_app_enable", false);
        if (settings_app_enable) {
            if (teleMgr.getSimState()==TelephonyManager.SIM_STATE_PUK_REQUIRED ||
                    teleMgr.getSimState()==TelephonyManager.SIM_STATE_PIN_REQUIRED) {
                AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intentToFire = new Intent(context, BootReceiver.class);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentToFire, 0);
                // The alarm fires 10000 ms (10 s) after now in wall-clock time. RTC_WAKEUP wakes
                // the device if it is asleep, and the alarm re-enters onReceive through
                // intentToFire.
                alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, alarmIntent);
            } else {
                context.startService(new Intent(context, MainService.class));
            }
        }
    }

}
