/*
 * Acts as a pass-through home screen. When MainService.unlocked is true, it launches the launcher
 * stored in the settings_launcher_pn and settings_launcher_an preferences, and if that start
 * throws, it falls back to another installed home activity. In every case the activity finishes
 * itself at once, so it never stays on screen.
 */
package by.obvovik.UnlockScreen;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class HomeActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (MainService.unlocked) {
	    	try {
			  	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        String pn = pref.getString("settings_launcher_pn", "");
		        String an = pref.getString("settings_launcher_an", "");
		        Intent launch = new Intent(Intent.ACTION_MAIN);
		        launch.addCategory(Intent.CATEGORY_HOME);
		        launch.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		        launch.setClassName(pn, an);
		        startActivity(launch);
	    	} catch (Exception e) {
	    		// Fall back to any other installed home screen
	    		Intent i = null;
		    	PackageManager pm = getPackageManager();
		    	List<ResolveInfo> info = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
		    	// There is no break, so when several other home activities exist, the last one in
		    	// the query result wins. Entries from this package are skipped so it does not
		    	// relaunch itself.
		    	for (ResolveInfo ri : info) {
		    		if (!getPackageName().equals(ri.activityInfo.packageName)) {
		    			i = new Intent().addCategory(Intent.CATEGORY_HOME)
		    				.setAction(Intent.ACTION_MAIN)
		    				.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
		    				.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		    		}
		    	}
		    	// i stays null when this app is the only home activity, and then nothing is
		    	// started.
		    	if (i!=null) {
		    		startActivity(i);
		    	}
	    	}
	    }
	    finish();
	}
	
}
