/*
 * Preference row whose widget is a Switcher. Each time the row is bound, the switch shows the
 * boolean stored under the preference's key, false if none, and every toggle is committed back
 * under that key.
 */
package by.obvovik.UnlockScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class SwitchPreference extends Preference {
	Switcher sw;

	public SwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.switch_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SharedPreferences sp = getSharedPreferences();
		boolean v = sp.getBoolean(getKey(), false);
		sw = (Switcher) view.findViewById(R.id.switcher);
		sw.set_state(v);
		sw.setOnSwitchEventListener(new Switcher.OnSwitchEventListener() {
			@Override
			public void onSwitchOn() {
				save_pref(true);
			}

			@Override
			public void onSwitchOff() {
				save_pref(false);
			}
		});
	}
	
	/**
	 * Uses the preference's own editor and key, so it writes to whichever preferences file the
	 * preference is attached to.
	 */
	void save_pref(boolean value) {
		SharedPreferences.Editor e = getEditor();
		e.putBoolean(getKey(), value);
		e.commit();
	}
}
