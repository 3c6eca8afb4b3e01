/*
 * Takes an image from the gallery, scales and centre-crops it to a portrait screen size, stores it
 * as my_wallpaper.png in the app's private files, and shows the current one as a preview. onCreate
 * sets the switch from the settings_wallpaper flag and fixes the target size w by h. button_choose
 * starts the picker. onActivityResult decodes on a worker thread behind a progress dialog, then
 * posts back to the UI thread to reload the preview. button_default deletes the file, and
 * load_wallpaper then falls back to the built-in image.
 */
package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsWallpapersActivity extends Activity {
	ImageView settings_wallpapers_image;
	/**
	 * Target size, with w the shorter screen side and h the longer, so the crop is portrait
	 * whatever the current orientation.
	 */
	int w, h;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_wallpapers);
		settings_wallpapers_image = (ImageView) findViewById(R.id.settings_wallpapers_image);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean settings_wallpaper = pref.getBoolean("settings_wallpaper", false);
		
		Switcher sw = (Switcher)findViewById(R.id.settings_wallpapers_switch);
		sw.set_state(settings_wallpaper);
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
		
		int display_width = getWindowManager().getDefaultDisplay().getWidth();
		int display_height = getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1280x720 landscape display gives w = 720 and h = 1280.
		if (display_width > display_height) {
			w = display_height;
			h = display_width;
		} else {
			w = display_width;
			h = display_height;
		}
		
		load_wallpaper();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_UP)) {
			finish();
		}

		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker gives null data, and nothing happens.
		if (data != null) {
			final Uri uri = data.getData();
			final Context con = getBaseContext();
			
			// The dialog is indeterminate and cannot be cancelled, so it stays until one of the
			// posted runnables dismisses it.
			final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.settings_wallpapers_wait), true, false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// ratio stays 0 when the image is smaller than the target on the side it
						// must fill. That case is reported as an error rather than scaled up.
						int ratio = 0;
						boolean match_height = false;
						BitmapFactory.Options o = new BitmapFactory.Options();
						// The first pass reads only the size. The stream is used up by then, so it
						// is opened again for the real decode.
						o.inJustDecodeBounds = true;	
						InputStream is = con.getContentResolver().openInputStream(uri);
						BitmapFactory.decodeStream(is, null, o);
						is.close();
						float image_aspect = (float) o.outWidth / o.outHeight;
						float screen_aspect = (float) w / h;
						// An image narrower than the screen in proportion must fill the width and
						// is cropped top and bottom; otherwise it fills the height and is cropped
						// at the sides. For example, a 3000x4000 image for 720x1280 has aspect
						// 0.75 > 0.5625, so height decides and ratio = 4000/1280 = 3 by integer
						// division.
						if (image_aspect < screen_aspect) {
							if (o.outWidth >= w) {
								ratio = o.outWidth / w;
							}
						}else {
							if (o.outHeight >= h) {
								ratio = o.outHeight / h;
								match_height = true;
							}
						}
						
						if (ratio != 0) {
							o.inJustDecodeBounds = false;
							// The decoder may round the sample size down to a power of two, so the
							// sampled size is read back from the bitmap rather than assumed.
							o.inSampleSize = ratio;
							is = con.getContentResolver().openInputStream(uri);
							Bitmap sampled = BitmapFactory.decodeStream(is, null, o);
							is.close();
							
							// scale fits the deciding side exactly to the target. Continuing the
							// example, a sample size of 2 gives a 1500x2000 bitmap and scale =
							// 1280/2000 = 0.64. The source crop is then 1125x2000 with an x offset
							// of 188, which comes out as 720x1280.
							float scale;
							if (match_height) {
								scale = (float) h / sampled.getHeight();
							}else {
								scale = (float) w / sampled.getWidth();
							}
							
							Matrix m = new Matrix();
							m.postScale(scale, scale);
							// The offsets split the overflow evenly between both sides, so the crop
							// is centred. They are in the unscaled image's pixels, as is the size.
							Bitmap bmp = Bitmap.createBitmap(sampled, Math.round((sampled.getWidth() - w / scale) / 2), Math.round((sampled.getHeight() - h / scale) / 2), Math.round(w / scale), Math.round(h / scale), m, true);
							
							try {
								// Written to the app's private file area. A failed write is
								// ignored, and the reload then shows whatever file is already
								// there.
								FileOutputStream out = openFileOutput("my_wallpaper.png", MODE_PRIVATE);
								bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.close();
							}catch (Exception e) {
							}
							
							// Posting through the preview view runs the reload and dismiss on the
							// UI thread, because this worker thread may not touch views.
							settings_wallpapers_image.post(new Runnable() {
								@Override
								public void run() {
									load_wallpaper();
									pd.dismiss();
								}
							});
						}else {
							settings_wallpapers_image.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(con, con.getString(R.string.settings_wallpapers_error), Toast.LENGTH_SHORT).show();
									load_wallpaper();
									pd.dismiss();
								}
							});
						}
					}catch (IOException e) {
						// A failure to open or close either stream is reported the same way as an
						// image that is too small.
						settings_wallpapers_image.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(con, con.getString(R.string.settings_wallpapers_error), Toast.LENGTH_SHORT).show();
								load_wallpaper();
								pd.dismiss();
							}
						});
					}
				}
			}).start();
		}
	}
	
	void save_pref(boolean value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putBoolean("settings_wallpaper", value);
		editor.commit();
	}
	
	void load_wallpaper(){
		// Shows the saved file when it opens and has bytes to read; an empty file leaves the
		// preview unchanged. Any exception, such as a missing file, shows the default image
		// instead.
		try {
			FileInputStream in = openFileInput("my_wallpaper.png");
			if (in != null && in.available() > 0) {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				settings_wallpapers_image.setImageBitmap(bmp);
			}
			in.close();
		}catch (Exception e) {
			settings_wallpapers_image.setImageResource(R.drawable.default_wallpaper);
		}
	}
	
	public void button_choose(View v){
		// onActivityResult does not check the request code; it acts on any returned data.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
	}
	
	public void button_default(View v){
		deleteFile("my_wallpaper.png");
		load_wallpaper();
	}

	public void button_back(View v){
		finish();
	}
}
