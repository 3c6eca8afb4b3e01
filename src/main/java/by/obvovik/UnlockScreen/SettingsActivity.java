/*
 * Settings screen that builds the preference list, wires several entries to their own setup
 * activities, and drives a Switcher that turns the service on and off. The switch writes
 * settings_app_enable before starting or stopping MainService, and on opening the service is
 * started again if that flag is already set. List preferences show their chosen entry as summary,
 * kept current by a change listener registered only between onResume and onPause. On a fresh start
 * it may show an info or a warning dialog about the launcher, and which one is open survives
 * recreation.
 */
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
    
	/**
	 * Each holds the latest dialog built by its show method, or null until first shown.
	 * onSaveInstanceState checks them to record which one is open.
	 */
	Dialog info_dialog = null;
	Dialog warning_dialog = null;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.preference);
        
        ListPreference lock_list = (ListPreference) findPreference("settings_lock");
    	// Set once here because the change listener only reacts to later edits. getEntry gives the
    	// visible label for the stored value.
    	lock_list.setSummary(lock_list.getEntry());
    	
    	ListPreference date_list = (ListPreference) findPreference("settings_date");
    	date_list.setSummary(date_list.getEntry());
    	
    	Preference label_pref = findPreference("settings_label");
    	label_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsLabelsActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	Preference wallpaper_pref = findPreference("settings_wallpaper");
    	wallpaper_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsWallpapersActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	Preference info_pref = findPreference("settings_main_info");
    	info_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				show_info_dialog();
				return true;
			}
		});
    	
    	Preference launcher_pref = findPreference("settings_main_launcher");
    	launcher_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsLauncherAppsActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	Preference widget_pref = findPreference("settings_widget");
    	widget_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent i = new Intent(getApplicationContext(), SettingsWidgetActivity.class);
				startActivity(i);
				return true;
			}
		});
    	
    	// On API level 11 and above, the settings_home entry stays visible but disabled.
    	if (Build.VERSION.SDK_INT >= 11) {
	    	Preference home_pref = findPreference("settings_home");
	    	home_pref.setEnabled(false);
    	}
    	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean settings_app_enable = pref.getBoolean("settings_app_enable", false);
		// Starting a service that is already running does not create a second one; it only
		// delivers another start request.
		if (settings_app_enable) {
			startService(new Intent(this, MainService.class));
		}
    	
		Switcher sw = (Switcher) findViewById(R.id.settings_switch);
		sw.set_state(settings_app_enable);        	
		sw.setOnSwitchEventListener(new Switcher.OnSwitchEventListener() {
			public void onSwitchOn() {
				save_pref(true);
				startService(new Intent(getBaseContext(), MainService.class));
			}
			public void onSwitchOff() {
				// The flag must be saved as false before stopService, because
				// MainService.onDestroy restarts the service while settings_app_enable is still
				// true.
				save_pref(false);
				stopService(new Intent(getBaseContext(), MainService.class));
			}
		});
		
    	// A saved state always carries the dialog key, so after recreation the launch checks below
    	// are skipped. Code 1 reopens the info dialog, 2 the warning, and 0 neither.
    	if (savedInstanceState!=null && savedInstanceState.containsKey("dialog")) {
			int d = savedInstanceState.getInt("dialog");
			if (d==1) {
				show_info_dialog();
			} else if (d==2) {
				show_warning_dialog();
			}
		} else {
			// While no launcher package has been chosen, the info dialog appears on every fresh
			// open.
			if (pref.getString("settings_launcher_pn", "").equals("")) {
				show_info_dialog();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN, null);
		    	i.addCategory(Intent.CATEGORY_HOME);
				PackageManager pm = getPackageManager();
				// resolveActivity gives the activity that currently answers the home intent. If it
				// belongs to another package, the warning is shown.
				ResolveInfo ri = pm.resolveActivity(i, 0);
		    	if (!getPackageName().equals(ri.activityInfo.packageName)) {
					show_warning_dialog();
				}
			}
		}
    }
    
    @Override
	protected void onResume(){
    	super.onResume();
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    	// Redraws the rows so that values changed on screens opened from here are shown on return.
    	getListView().invalidateViews();
	}

	@Override
	protected void onPause(){
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		// Only one code is saved; info_dialog takes precedence if both are showing.
		if (info_dialog!=null && info_dialog.isShowing()) {
			saveInstanceState.putInt("dialog", 1);
		} else if (warning_dialog!=null && warning_dialog.isShowing()) {
			saveInstanceState.putInt("dialog", 2);
		} else saveInstanceState.putInt("dialog", 0);
		super.onSaveInstanceState(saveInstanceState);
	}
    
	@SuppressWarnings("deprecation")
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// instanceof is false for null, so keys with no preference on this screen are ignored, as
		// are preferences that are not lists.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference lp = (ListPreference) pref;
			lp.setSummary(lp.getEntry());
		}
	}
	
	/**
	 * Builds a fresh single-button dialog on each call and keeps it in info_dialog. The OK button
	 * only dismisses it.
	 */
	void show_info_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		info_dialog =
			builder.setTitle(getString(R.string.preference_main_info_title))
					.setMessage(getString(R.string.settings_main_information))
					.setPositiveButton(getString(android.R.string.ok), positive)
					.create();
		info_dialog.show();
	}
	
	/**
	 * Works like show_info_dialog but uses the launcher warning texts and keeps the dialog in
	 * warning_dialog.
	 */
	void show_warning_dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		warning_dialog =
			builder.setTitle(getString(R.string.settings_main_launcher_warning_name))
					.setMessage(getString(R.string.settings_main_launcher_warning_text))
					.setPositiveButton(getString(android.R.string.ok), positive)
					.create();
		warning_dialog.show();
	}
	
	void save_pref(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putBoolean("settings_app_enable", value);
		// commit writes synchronously, so MainService.onDestroy, which runs after the following
		// stopService, already sees the new value.
		editor.commit();
	}
	
}
