/*
 * Runs in the background in place of the system lock screen. On creation it disables the keyguard,
 * registers for screen-off broadcasts and listens to call state, and the call listener and the
 * screen-off receiver share the inCall flag. Each screen-off opens MainActivity unless a call is
 * active. onDestroy undoes each registration and starts the service again while
 * settings_app_enable is still true, so callers must clear that preference before stopService for
 * the stop to hold.
 */
package by.obvovik.UnlockScreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MainService extends Service {

	boolean inCall = false;
	KeyguardManager.KeyguardLock keyguardLock;
	TelephonyManager teleMgr;
	PhoneStateListener phoneListener;
	
	/**
	 * Read by HomeActivity, which only forwards to a launcher while this is true.
	 */
	static boolean unlocked = true;
			
	private BroadcastReceiver ScreenOffReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    		String settings_lock=pref.getString("settings_lock", "1");
        	// contains matches any stored value that includes the digit 1, so the default "1"
        	// enables locking. While a call is ringing or active, the screen is left alone.
        	if (!inCall && (settings_lock.contains("1"))) {
	        	PowerManager powerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
	    	    // The partial wake lock keeps the CPU running while the start request is sent, and
	    	    // it is released as soon as startActivity returns.
	    	    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Open unlock screen");
	    	    wakeLock.acquire();
	        	Intent i = new Intent(context, MainActivity.class);
	        	// Needed because the activity is started from a Service context, which has no task
	        	// of its own.
	        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(i);
	        	wakeLock.release();
        	}
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
		teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    phoneListener = new CallStateListener();
	    teleMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    keyguardLock = keyguardManager.newKeyguardLock("lockscreen");
	    keyguardLock.disableKeyguard();
		registerReceiver(ScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
  
	@Override
	public IBinder onBind(Intent i) {
	    return null;
	}
  
	@Override
	public void onDestroy() {
	    super.onDestroy();
		unregisterReceiver(ScreenOffReceiver);
		teleMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	    keyguardLock.reenableKeyguard();
	    keyguardLock = null;
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean settings_app_enable = pref.getBoolean("settings_app_enable", false);
		if (settings_app_enable) {
			startService(new Intent(this, MainService.class));
		}
	}
	
	class CallStateListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // RINGING and OFFHOOK both count as being in a call, and any other state leaves inCall
            // unchanged.
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                inCall = false;
                return;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                inCall = true;
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                return;
            }

        } 

    }
}
