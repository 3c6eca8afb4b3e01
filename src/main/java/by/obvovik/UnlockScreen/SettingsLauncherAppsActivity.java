/*
 * Lists the activities that answer the home intent, sorted by display name, and saves the tapped
 * one's package and class name to default preferences under settings_launcher_pn and
 * settings_launcher_an. Unlike the label picker, it returns no result to a caller: the choice is
 * committed before the screen finishes. A choice from this app's own package is refused with a
 * toast, and the list stays open.
 */
package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

public class SettingsLauncherAppsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_launcher_apps);
	
		ListView list = (ListView) findViewById(R.id.list_launcher);	
	
		final PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		// CATEGORY_HOME limits the list to home screen activities. This is why the click handler
		// checks for this app's own package.
		intent.addCategory(Intent.CATEGORY_HOME);
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		
		// Reuses the label picker's row layout, so both lists look the same and rows bind the same
		// way.
		ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(this, R.layout.settings_labels_apps_list, apps) {
			@Override
			public View getView(int pos, View cv, ViewGroup p) {
				if (cv == null) {
					cv = LayoutInflater.from(p.getContext()).inflate(R.layout.settings_labels_apps_list, p, false);
				}
				
				String name = apps.get(pos).activityInfo.loadLabel(pm).toString();
				TextView tw = (TextView)cv.findViewById(R.id.list_label);
				tw.setText(name);
				
				Drawable icon = apps.get(pos).activityInfo.loadIcon(pm);
				ImageView iw = (ImageView)cv.findViewById(R.id.list_icon);
				iw.setImageDrawable(icon);
				
				return cv;
			}
		};
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Compares by package name only, so any activity of this app is refused, not just
				// one class.
				if (getPackageName().equals(apps.get(position).activityInfo.packageName)) {
					Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.settings_main_launcher_error), Toast.LENGTH_SHORT).show();
				}else {
					// Both names are written in one commit, and the screen closes only after that,
					// so the stored launcher is never half updated.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
					editor.putString("settings_launcher_pn", apps.get(position).activityInfo.packageName);
					editor.putString("settings_launcher_an", apps.get(position).activityInfo.name);
					editor.commit();
					finish();
				}
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// Back is consumed, other keys go on as usual. Releasing Back closes the screen without saving anything.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_UP)) {
			finish();
		}

		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	
	public void button_back(View v){
		finish();
	}
}
