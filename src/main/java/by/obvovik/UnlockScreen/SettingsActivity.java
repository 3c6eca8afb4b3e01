package by.obvovik.UnlockScreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
	Dialog d1 = null;
	Dialog d2 = null;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.preference);
        
        ListPreference lp1 = (ListPreference) findPreference("settings_lock");
    	lp1.setSummary(lp1.getEntry());
    	
    	ListPreference lp2 = (ListPreference) findPreference("settings_date");
    	lp2.setSummary(lp2.getEntry());
    	
    	Preference p1 = (Preference)findPreference("settings_label");
    	p1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsLabelsActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	Preference p2 = (Preference)findPreference("settings_wallpaper");
    	p2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsWallpapersActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	Preference p3 = (Preference)findPreference("settings_main_info");
    	p3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				show_dialog_1();
				return true;
			}
		});
    	
    	Preference p4 = (Preference)findPreference("settings_main_launcher");
    	p4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsLauncherAppsActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	Preference p5 = (Preference)findPreference("settings_widget");
    	p5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsWidgetActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	// On API level 11 and above the "settings_home" preference is disabled.
    	if (Build.VERSION.SDK_INT >= 11) {
	    	Preference p6 = (Preference)findPreference("settings_home");
	    	p6.setEnabled(false);
    	}
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean settings_app_enable = pref.getBoolean("settings_app_enable", false);
		// Opening settings with the app enabled also starts the service, so it runs even if it had
		// been stopped.
		if (settings_app_enable) {
			startService(new Intent(this, MainService.class));
		}
    	
		Switcher sw = (Switcher) findViewById(R.id.settings_switch);
		sw.set_state(settings_app_enable);        	
		sw.setOnSwitchEventListener(new Switcher.OnSwitchEventListener() {
			public void onSwitchOn() {
				// The flag is saved before the service is started or stopped.
				// MainService.onDestroy reads it and restarts itself while it is still true, so
				// this order lets switching off actually stop the service.
				save_pref(true);
				startService(new Intent(getBaseContext(), MainService.class));
			}
			public void onSwitchOff() {
				save_pref(false);
				stopService(new Intent(getBaseContext(), MainService.class));
			}
		});
		
    	// After recreation, reopens whichever dialog was showing, using the code saved in
    	// onSaveInstanceState: 1 or 2, and 0 for none.
    	if (savedInstanceState!=null && savedInstanceState.containsKey("dialog")) {
			int d = savedInstanceState.getInt("dialog");
			if (d==1) {
				show_dialog_1();
			} else if (d==2) {
				show_dialog_2();
			}
		} else {
			// With no launcher chosen yet, shows the info dialog. Otherwise it warns when the
			// current default home activity belongs to another package.
			if (pref.getString("settings_launcher_pn", "").equals("")) {
				show_dialog_1();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN, null);
		    	i.addCategory(Intent.CATEGORY_HOME);
				PackageManager pm = getPackageManager();
				ResolveInfo ri = pm.resolveActivity(i, 0);
		    	if (!getPackageName().equals(ri.activityInfo.packageName)) {
					show_dialog_2();
				}
			}
		}
    }
    
    @Override
	protected void onResume(){
    	super.onResume();
    	// The listener is active only while resumed, and keeps list summaries in step with the
    	// chosen entry.
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	// Redraws rows so values changed in other screens show on return.
    	getListView().invalidateViews();
	}

	@Override
	protected void onPause(){
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		// Only one code is saved; d1 takes precedence if both are showing.
		if (d1!=null && d1.isShowing()) {
			saveInstanceState.putInt("dialog", 1);
		} else if (d2!=null && d2.isShowing()) {
			saveInstanceState.putInt("dialog", 2);
		} else saveInstanceState.putInt("dialog", 0);
		super.onSaveInstanceState(saveInstanceState);
	}
    
	@SuppressWarnings("deprecation")
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Only ListPreference summaries are refreshed; the instanceof check also passes over a
		// null result for keys not on this screen.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference lp = (ListPreference) pref;
			lp.setSummary(lp.getEntry());
		}
	}
	
	void show_dialog_1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		d1 =
			builder.setTitle(getString(R.string.preference_main_info_title))
					.setMessage(getString(R.string.settings_main_information))
					.setPositiveButton(getString(android.R.string.ok), positive)
					.create();
		d1.show();
	}
	
	void show_dialog_2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		d2 =
			builder.setTitle(getString(R.string.settings_main_launcher_warning_name))
					.setMessage(getString(R.string.settings_main_launcher_warning_text))
					.setPositiveButton(getString(android.R.string.ok), positive)
					.create();
		d2.show();
	}
	
	void save_pref(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putBoolean("settings_app_enable", value);
		// commit writes synchronously, so the flag is stored before the service call that follows.
		editor.commit();
	}
	
}
