/*
 * Places an empty, non-focusable system alert window across the top of the screen and removes it
 * when the service is destroyed. Its height in pixels comes from the integer extra SBH of the
 * start intent. strip holds the one view currently added, so a later start swaps it and onDestroy
 * removes it.
 */
package by.obvovik.UnlockScreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusbarService extends Service {
	
	View strip;

	@Override
	public void onStart(Intent intent, int id) {
		super.onStart(intent, id);
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int sbh = (Integer) extras.get("SBH");
			
			// FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the windows below.
			// FLAG_LAYOUT_IN_SCREEN lets the strip sit at the very top of the screen.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sbh, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP;
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// A later start replaces the strip that an earlier one added.
			if (strip != null) {
				wm.removeView(strip);
			}
			strip = new View(getBaseContext());
	    	wm.addView(strip, lp);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Removes the view that onStart stored in strip, if a start added one.
		if (strip != null) {
			wm.removeView(strip);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
