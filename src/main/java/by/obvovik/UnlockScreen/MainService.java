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

	boolean telephone = false;
	KeyguardManager.KeyguardLock KL;
	TelephonyManager teleMgr;
	PhoneStateListener phoneListener;
	
	/**
	 * Static so HomeActivity can read it; nothing in this class changes it.
	 */
	static boolean unlocked = true;
			
	private BroadcastReceiver ScreenOffReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    		String settings_lock=pref.getString("settings_lock", "1");
        	// No lock screen during a ringing or active call, or when "settings_lock" holds no
        	// "1". The default "1" shows it.
        	if (!telephone && (settings_lock.contains("1"))) {
	        	PowerManager localPowerManager = (PowerManager)context.getSystemService(POWER_SERVICE);
	    	    // A partial wake lock keeps the CPU awake while the lock screen activity is
	    	    // launched after the screen turns off.
	    	    PowerManager.WakeLock localWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Open unlock screen");
	    	    localWakeLock.acquire();
	        	Intent i = new Intent(context, MainActivity.class);
	        	// Starting an activity from a service context requires a new task.
	        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(i);
	        	localWakeLock.release();
        	}
        }
    };

	@Override
	public void onCreate() {
		super.onCreate();
		teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    phoneListener = new MyPhoneStateListener();
	    teleMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	    KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    KL = keyguardManager.newKeyguardLock("lockscreen");
	    // The system keyguard stays disabled for the service's lifetime and is re-enabled in
	    // onDestroy.
	    KL.disableKeyguard();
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
	    KL.reenableKeyguard();
	    KL = null;
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean settings_app_enable = pref.getBoolean("settings_app_enable", false);
		// Restarts itself while the setting is still on. Only the settings switch, which saves
		// false before stopping, lets the service stay stopped.
		if (settings_app_enable) {
			startService(new Intent(this, MainService.class));
		}
	}
	
	class MyPhoneStateListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                telephone = false;
                return;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                telephone = true;
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                telephone = true;
                return;
            }

        } 

    }
}
