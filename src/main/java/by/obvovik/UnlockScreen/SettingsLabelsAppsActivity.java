/*
 * Lists every activity that answers the main launcher intent, sorted by display name, with each
 * row showing its label and icon. Tapping a row returns that activity's package name as the extra
 * "pn" and its class name as "an" with RESULT_OK, then finishes. SettingsLabelsActivity reads
 * these extras in its onActivityResult. Leaving by Back or the back button sets no result.
 */
package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class SettingsLabelsAppsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_labels_apps);
		ListView list = (ListView) findViewById(R.id.list);	
	
		final PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		
		// Sorted by display label. apps is also the adapter's backing list, so a clicked position
		// indexes it directly.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		
		ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(this, R.layout.settings_labels_apps_list, apps) {
			@Override
			public View getView(int pos, View cv, ViewGroup p) {
				// A new row is inflated only when the list has no old view to reuse. The label and
				// icon are set on every call, so a reused row never keeps the previous app.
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
				Intent intent = new Intent();
				// position indexes apps directly because that sorted list is the adapter's own
				// data.
				intent.putExtra("pn", apps.get(position).activityInfo.packageName);
				intent.putExtra("an", apps.get(position).activityInfo.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_UP)) {
			finish();
		}

		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	
	public void button_back(View v){
		finish();
	}
}
