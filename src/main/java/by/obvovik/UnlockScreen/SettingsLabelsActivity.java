/*
 * Lets the user pick up to four apps as shortcut slots, storing each choice's package and activity
 * name in default preferences under settings_labelN_pn and settings_labelN_an, with a slot count
 * in settings_label_quantity and an on/off flag in settings_label. onCreate loads the stored icons
 * and count. button_label records the tapped slot in current_label and opens
 * SettingsLabelsAppsActivity. onActivityResult writes the returned app into that slot and raises
 * the count. update_quantity then shows slots 1 to count+1 and marks the next empty one with the
 * add image.
 */
package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SettingsLabelsActivity extends Activity {
	/**
	 * Highest slot filled since the last clear, 0 to 4, mirrored in settings_label_quantity. Only
	 * slots up to this value plus one are visible, so it grows by at most one per pick.
	 */
	int quantity_labels = 0;
	/**
	 * Slot number 1 to 4 set by button_label and read in onActivityResult to choose the keys and
	 * image to update. It lives only in this field and is not written to preferences.
	 */
	int current_label;
	ImageView set_enable_labels;
	FrameLayout set_label1;
	FrameLayout set_label2;
	FrameLayout set_label3;
	FrameLayout set_label4;
	ImageView set_label1_img;
	ImageView set_label2_img;
	ImageView set_label3_img;
	ImageView set_label4_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_labels);
		
		set_label1 = (FrameLayout) findViewById(R.id.set_label1);
		set_label2 = (FrameLayout) findViewById(R.id.set_label2);
		set_label3 = (FrameLayout) findViewById(R.id.set_label3);
		set_label4 = (FrameLayout) findViewById(R.id.set_label4);
		set_label1_img = (ImageView)findViewById(R.id.set_label1_img);
		set_label2_img = (ImageView)findViewById(R.id.set_label2_img);
		set_label3_img = (ImageView)findViewById(R.id.set_label3_img);
		set_label4_img = (ImageView)findViewById(R.id.set_label4_img);
		
		// Stored state is read here each time the screen is created; every later change goes back
		// to this same file through commit.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean settings_label = pref.getBoolean("settings_label", false);
		
		Switcher sw = (Switcher)findViewById(R.id.settings_labels_switch);
		// The switch starts from the saved flag, and each toggle is saved at once by save_pref.
		sw.set_state(settings_label);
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
		
		// With nothing stored, both names come back empty and the activity lookup fails. The empty
		// catch then leaves the layout's image in place; an uninstalled app behaves the same way.
		String pn1 = pref.getString("settings_label1_pn", "");
		String an1 = pref.getString("settings_label1_an", "");
		try {
			ComponentName cn = new ComponentName(pn1, an1);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);
			set_label1_img.setImageDrawable(ai.loadIcon(getPackageManager()));
		}catch (Exception e){}
		
		String pn2 = pref.getString("settings_label2_pn", "");
		String an2 = pref.getString("settings_label2_an", "");
		try {
			ComponentName cn = new ComponentName(pn2, an2);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);
			set_label2_img.setImageDrawable(ai.loadIcon(getPackageManager()));
		}catch (Exception e){}
		
		String pn3 = pref.getString("settings_label3_pn", "");
		String an3 = pref.getString("settings_label3_an", "");
		try {
			ComponentName cn = new ComponentName(pn3, an3);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);
			set_label3_img.setImageDrawable(ai.loadIcon(getPackageManager()));
		}catch (Exception e){}
		
		String pn4 = pref.getString("settings_label4_pn", "");
		String an4 = pref.getString("settings_label4_an", "");
		try {
			ComponentName cn = new ComponentName(pn4, an4);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);
			set_label4_img.setImageDrawable(ai.loadIcon(getPackageManager()));
		}catch (Exception e){}
		
		// Applied after the icons because update_quantity overwrites the first empty slot's image
		// with the add picture. For example, a count of 2 shows slots 1 to 3, and slot 3 gets the
		// add image.
		quantity_labels = pref.getInt("settings_label_quantity", 0);
		update_quantity();
	}
	
	/**
	 * Removes the stored app of all four slots and sets the count to 0 in one commit.
	 * update_quantity then hides slots 2 to 4 and puts the add image back on slot 1.
	 */
	public void button_clear(View v){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.remove("settings_label1_pn");
		editor.remove("settings_label1_an");
		editor.remove("settings_label2_pn");
		editor.remove("settings_label2_an");
		editor.remove("settings_label3_pn");
		editor.remove("settings_label3_an");
		editor.remove("settings_label4_pn");
		editor.remove("settings_label4_an");
		quantity_labels = 0;
		editor.putInt("settings_label_quantity", quantity_labels);
		editor.commit();
		update_quantity();
	}
	
	/**
	 * Any other view id leaves current_label as it was. The chosen app comes back through
	 * onActivityResult, which relies on this field to know the slot.
	 */
	public void button_label(View v){
		switch (v.getId()) {
			case R.id.set_label1_btn:
				current_label = 1;
				break;
			case R.id.set_label2_btn:
				current_label = 2;
				break;
			case R.id.set_label3_btn:
				current_label = 3;
				break;
			case R.id.set_label4_btn:
				current_label = 4;
				break;
		}
		
		startActivityForResult(new Intent(this, SettingsLabelsAppsActivity.class), 12);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker sets a result with extras only when a row is tapped. Leaving it by Back gives
		// null data, so nothing is stored.
		if (data != null) {
			String pn = data.getStringExtra("pn");
			String an = data.getStringExtra("an");
			// If the lookup fails, icon stays null and the slot's image is cleared, but the names
			// are still saved.
			Drawable icon = null;
			try {
				ComponentName cn = new ComponentName(pn, an);
				ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);
				icon = ai.loadIcon(getPackageManager());
			}catch (Exception e){}
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			if (current_label == 1) {
				set_label1_img.setImageDrawable(icon);
				editor.putString("settings_label1_pn", pn);
				editor.putString("settings_label1_an", an);
			}else if (current_label == 2) {
				set_label2_img.setImageDrawable(icon);
				editor.putString("settings_label2_pn", pn);
				editor.putString("settings_label2_an", an);
			}else if (current_label == 3) {
				set_label3_img.setImageDrawable(icon);
				editor.putString("settings_label3_pn", pn);
				editor.putString("settings_label3_an", an);
			}else if (current_label == 4) {
				set_label4_img.setImageDrawable(icon);
				editor.putString("settings_label4_pn", pn);
				editor.putString("settings_label4_an", an);
			}
			
			// The count only rises to the slot just filled. For example, with a count of 2,
			// choosing slot 3 gives 3, while refilling slot 1 keeps 2.
			if (quantity_labels < current_label) {
				quantity_labels = current_label;
			}
			
			editor.putInt("settings_label_quantity", quantity_labels);
			editor.commit();
			update_quantity();
		}
	}
	
	/**
	 * Shows slots 1 to quantity_labels+1, at most 4, and puts the add image on the first empty
	 * one. At 4 every slot is full, so no image is replaced. Any value outside 0 to 4 changes
	 * nothing.
	 */
	public void update_quantity() {
		if (quantity_labels == 0) {
			set_label1_img.setImageResource(R.drawable.add);
			set_label1.setVisibility(View.VISIBLE);
			set_label2.setVisibility(View.GONE);
			set_label3.setVisibility(View.GONE);
			set_label4.setVisibility(View.GONE);
		}else if (quantity_labels == 1) {
			set_label2_img.setImageResource(R.drawable.add);
			set_label1.setVisibility(View.VISIBLE);
			set_label2.setVisibility(View.VISIBLE);
			set_label3.setVisibility(View.GONE);
			set_label4.setVisibility(View.GONE);
		}else if (quantity_labels == 2) {
			set_label3_img.setImageResource(R.drawable.add);
			set_label1.setVisibility(View.VISIBLE);
			set_label2.setVisibility(View.VISIBLE);
			set_label3.setVisibility(View.VISIBLE);
			set_label4.setVisibility(View.GONE);
		}else if (quantity_labels == 3) {
			set_label4_img.setImageResource(R.drawable.add);
			set_label1.setVisibility(View.VISIBLE);
			set_label2.setVisibility(View.VISIBLE);
			set_label3.setVisibility(View.VISIBLE);
			set_label4.setVisibility(View.VISIBLE);
		}else if (quantity_labels == 4) {
			set_label1.setVisibility(View.VISIBLE);
			set_label2.setVisibility(View.VISIBLE);
			set_label3.setVisibility(View.VISIBLE);
			set_label4.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_UP)) {
			finish();
		}
		
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	
	/**
	 * Commits only the on/off flag, separately from the slot data.
	 */
	void save_pref(boolean value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putBoolean("settings_label", value);
		editor.commit();
	}

	public void button_back(View v){
		finish();
	}
}
