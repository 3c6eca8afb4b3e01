/*
 * Shows a full-screen lock screen over the system keyguard and unlocks when the user drags far
 * enough from where they pressed. Boolean preferences read once in onCreate switch on optional
 * parts: a custom wallpaper, battery and date lines, an info text, four app shortcut labels,
 * missed-call and unread-SMS counters, the next calendar event and hosted app widgets.
 * onWindowFocusChanged measures where these sit on screen, and the single touch listener on
 * main_touch uses those numbers to pick a target on ACTION_DOWN and to judge drag distance on
 * ACTION_MOVE. Any unlock sets the shared static MainService.unlocked before moveTaskToBack, so
 * the next onPause restores the screen timeout, broadcasts the new state and finishes the
 * activity. Worker threads query the call log, SMS inbox and calendar, then post their results
 * back to views.
 */
package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

	/**
	 * Created in onCreate only when settings_widget is true; draw_widgets and onPause touch them
	 * only under that same setting.
	 */
	AppWidgetManager awm;
	AppWidgetHost awh;

	FrameLayout main_label1, main_label2, main_label3, main_label4;
	FrameLayout main_notification1, main_notification2;
	LinearLayout main_battery_view, main_label_layout, main_time_date_view;
	LinearLayout main_notification_layout;
	LinearLayout main_notification1_img, main_notification2_img;
	AbsoluteLayout main_widget_view;
	LinearLayout main_calendar_layout_mini;
	LinearLayout main_layout_in_circle;
	View main_touch, main_circle;
	View main_calendar_empty, main_calendar_up_down;
	TextView main_calendar_text, main_calendar_name;
	
	ImageView main_icon_in_circle, main_unlock_anim, main_wallpaper;
	ImageView main_battery_img, main_label1_img, main_label2_img, main_label3_img, main_label4_img;
	
	TextView main_battery_text, main_info_text;
	
	float dimension_scale = 1.0f;

	/**
	 * Pixel values. The status bar height and the label, notification and widget coordinates are
	 * measured in onWindowFocusChanged, with y values stored minus the status bar height so they
	 * compare directly with touch coordinates on main_touch.
	 */
	int dimension_statusbar_height, dimension_screen_width, dimension_screen_height;
	int dimension_label_x1, dimension_label_x2, dimension_label_x3, dimension_label_x4;
	int dimension_label_y, dimension_notification_y, dimension_widget_layout_y, dimension_widget_layout_x, dimension_widget_layout_height;
	
	/**
	 * The system screen-off timeout as it stood in onCreate (30000 ms if unset), kept so onPause
	 * can write it back after onResume lowers it.
	 */
	int screen_off_time;
	
	/**
	 * Target of the current gesture: 0 background, 1–4 shortcut labels, 5 missed-call counter, 6
	 * unread-SMS counter, 7 calendar handle. Tests such as was_pressed <= 6 depend on this
	 * numbering.
	 */
	int was_pressed = 0;
	/**
	 * touch_x/touch_y are the drag start point, snapped to the centre of a pressed target;
	 * last_home_press is a millisecond stamp cut to int; calendar_y1/calendar_y2 bound the band
	 * counted as the calendar handle and are moved by calendar_up and calendar_down.
	 */
	int touch_x, touch_y, last_home_press = 0, calendar_state = 1, calendar_y1, calendar_y2; 
	
	SharedPreferences pref;
	
	Drawable label1_icon, label2_icon, label3_icon, label4_icon;

	/**
	 * Hit rectangles of the five hosted widgets in touch coordinates; draw_widgets resets all five
	 * to empty first, so an unused slot never contains a point.
	 */
	Rect widget1, widget2, widget3, widget4, widget5;
	/**
	 * Keeps draw_widgets to one run, since every focus gain would otherwise add the host views
	 * again.
	 */
	boolean widgets_added = false;
	
	/**
	 * Package and activity class names of the four shortcut labels, read in draw_labels and used
	 * by launch_app.
	 */
	String pn1, an1, pn2, an2, pn3, an3, pn4, an4;
	/**
	 * count_call and count_sms hold the counts last shown by update_notification, reused in the
	 * drag circle; calendar_id is the _id of the next event, opened by but_calendar.
	 */
	String count_call, count_sms, calendar_id;
	
	boolean settings_wallpaper, settings_battery, settings_time_date;
	boolean settings_info, settings_notification, settings_label;
	boolean settings_calendar, settings_widget;
	
	/**
	 * Start and end of that event in milliseconds, passed to the viewer as beginTime and endTime.
	 */
	long calendar_begin_time, calendar_end_time;
	
	/**
	 * Pixel height of the calendar panel, set from the text's line count in update_calendar and
	 * zero until then.
	 */
	int calendar_height;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Reset the shared flag first so the new screen counts as locked; onPause finishes the
		// activity only once this flag is true again.
		MainService.unlocked = false;

		// Preferences are read only here, so a changed setting shows up only in a newly created
		// instance.
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		settings_wallpaper = pref.getBoolean("settings_wallpaper", false);
		
		settings_battery = pref.getBoolean("settings_battery", false);
		settings_time_date = pref.getBoolean("settings_time_date", true);
		settings_info = pref.getBoolean("settings_info", false);
		
		settings_notification = pref.getBoolean("settings_notification", true);
		
		settings_label = pref.getBoolean("settings_label", false);
		settings_calendar = pref.getBoolean("settings_calendar", false);
		
		settings_widget = pref.getBoolean("settings_widget", false);

		// These flags let the window show over the system keyguard and dismiss it, so this screen
		// stands in its place.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Called both before and after super.onCreate to suppress the opening transition.
		overridePendingTransition(0, 0);

		super.onCreate(savedInstanceState);
		
		overridePendingTransition(0, 0);

		setContentView(R.layout.main);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				displaymetrics);

		dimension_screen_width = displaymetrics.widthPixels;
		dimension_screen_height = displaymetrics.heightPixels;
		
		// Density turns the dp numbers below into pixels: at density 1.5 the 120 dp unlock radius
		// is Math.round(180) = 180 px.
		dimension_scale =  getResources().getDisplayMetrics().density;

		
		main_widget_view = (AbsoluteLayout) findViewById(R.id.main_widget_view);
		
		main_battery_view = (LinearLayout) findViewById(R.id.main_battery_view);
		main_time_date_view = (LinearLayout) findViewById(R.id.main_time_date_view);
		
		main_label_layout = (LinearLayout) findViewById(R.id.main_label_layout);

		main_notification_layout = (LinearLayout) findViewById(R.id.main_notification_layout);
		main_notification1_img = (LinearLayout) findViewById(R.id.main_notification1_img);
		main_notification2_img = (LinearLayout) findViewById(R.id.main_notification2_img);

		main_layout_in_circle = (LinearLayout) findViewById(R.id.main_layout_in_circle);

		main_calendar_layout_mini = (LinearLayout) findViewById(R.id.main_calendar_layout_mini);

		main_label1 = (FrameLayout) findViewById(R.id.main_label1);
		main_label2 = (FrameLayout) findViewById(R.id.main_label2);
		main_label3 = (FrameLayout) findViewById(R.id.main_label3);
		main_label4 = (FrameLayout) findViewById(R.id.main_label4);

		main_notification1 = (FrameLayout) findViewById(R.id.main_notification1);
		main_notification2 = (FrameLayout) findViewById(R.id.main_notification2);

		main_touch = findViewById(R.id.main_touch);
		main_circle = findViewById(R.id.main_circle);
		main_calendar_up_down = findViewById(R.id.main_calendar_up_down);
		main_calendar_empty = findViewById(R.id.main_calendar_empty);
		
		main_unlock_anim = (ImageView) findViewById(R.id.main_unlock_anim);
		main_icon_in_circle = (ImageView) findViewById(R.id.main_icon_in_circle);
		main_wallpaper = (ImageView) findViewById(R.id.main_wallpaper);
		
		main_battery_img = (ImageView) findViewById(R.id.main_battery_img);
		main_label1_img = (ImageView) findViewById(R.id.main_label1_img);
		main_label2_img = (ImageView) findViewById(R.id.main_label2_img);
		main_label3_img = (ImageView) findViewById(R.id.main_label3_img);
		main_label4_img = (ImageView) findViewById(R.id.main_label4_img);
		
		main_battery_text = (TextView) findViewById(R.id.main_battery_text);
		main_info_text = (TextView) findViewById(R.id.main_info_text);
		main_calendar_text = (TextView) findViewById(R.id.main_calendar_text);
		main_calendar_name = (TextView) findViewById(R.id.main_calendar_name);

		// One listener drives the whole gesture: ACTION_DOWN chooses the target, ACTION_MOVE
		// measures distance from the snapped start point, and ACTION_UP collapses the circle when
		// no unlock happened.
		main_touch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					touch_x = (int) event.getX();
					touch_y = (int) event.getY();
					
					// Branches are tried in order and the first match wins, so counters beat the
					// calendar band and labels. With both counters shown, the left box spans 115
					// to 45 dp left of centre and 70 dp down from dimension_notification_y; at 480
					// px width and density 1.5 that is x 67..172.
					if (main_notification1.isShown()
							&& main_notification2.isShown()
							&& touch_x >= (dimension_screen_width / 2 - Math
									.round(115 * dimension_scale))
							&& touch_x <= (dimension_screen_width / 2 - Math
									.round(45 * dimension_scale))
							&& touch_y >= dimension_notification_y
							&& touch_y <= (dimension_notification_y + Math
									.round(70 * dimension_scale))) { // press
																		// on
																		// left
																		// notification
						was_pressed = 5;

						// Snap the start to the counter's centre, 80 dp left of middle and 35 dp
						// down, so the circle and drag distance are measured from the icon rather
						// than the finger.
						touch_x = dimension_screen_width / 2
								- Math.round(80 * dimension_scale);
						touch_y = dimension_notification_y
								+ Math.round(35 * dimension_scale);

						main_info_text.setText(R.string.main_swipe3);
						// Counters are hidden while their copy rides in the circle; the shrink
						// animation's end listener shows them again on ACTION_UP.
						main_notification_layout.setVisibility(View.INVISIBLE);
						draw_notification_in_circle(1, touch_x, touch_y);

					} else if (main_notification1.isShown()
							&& main_notification2.isShown()
							&& touch_x >= (dimension_screen_width / 2 + Math
									.round(45 * dimension_scale))
							&& touch_x <= (dimension_screen_width / 2 + Math
									.round(115 * dimension_scale))
							&& touch_y >= dimension_notification_y
							&& touch_y <= (dimension_notification_y + Math
									.round(70 * dimension_scale))) { // press
																		// on
																		// right
																		// notification
						was_pressed = 6;

						touch_x = dimension_screen_width / 2
								+ Math.round(80 * dimension_scale);
						touch_y = dimension_notification_y
								+ Math.round(35 * dimension_scale);

						main_info_text.setText(R.string.main_swipe3);
						main_notification_layout.setVisibility(View.INVISIBLE);
						draw_notification_in_circle(2, touch_x, touch_y);

					} else if (main_notification1.isShown()
							&& !main_notification2.isShown()
							&& touch_x >= (dimension_screen_width / 2 - Math
									.round(35 * dimension_scale))
							&& touch_x <= (dimension_screen_width / 2 + Math
									.round(35 * dimension_scale))
							&& touch_y >= dimension_notification_y
							&& touch_y <= (dimension_notification_y + Math
									.round(70 * dimension_scale))) { // press
																		// on
																		// left
																		// notification
																		// (center)
						was_pressed = 5;

						touch_x = dimension_screen_width / 2;
						touch_y = dimension_notification_y
								+ Math.round(35 * dimension_scale);

						main_info_text.setText(R.string.main_swipe3);
						main_notification_layout.setVisibility(View.INVISIBLE);
						draw_notification_in_circle(1, touch_x, touch_y);

					} else if (!main_notification1.isShown()
							&& main_notification2.isShown()
							&& touch_x >= (dimension_screen_width / 2 - Math
									.round(35 * dimension_scale))
							&& touch_x <= (dimension_screen_width / 2 + Math
									.round(35 * dimension_scale))
							&& touch_y >= dimension_notification_y
							&& touch_y <= (dimension_notification_y + Math
									.round(70 * dimension_scale))) { // press
																		// on
																		// right
																		// notification
																		// (center)
						was_pressed = 6;

						touch_x = dimension_screen_width / 2;
						touch_y = dimension_notification_y
								+ Math.round(35 * dimension_scale);

						main_info_text.setText(R.string.main_swipe3);
						main_notification_layout.setVisibility(View.INVISIBLE);
						draw_notification_in_circle(2, touch_x, touch_y);

					} else if (touch_y >= calendar_y1
							&& touch_y <= calendar_y2 && settings_calendar) { // press
																				// on calendar
						was_pressed = 7;
						
						main_calendar_name.setVisibility(View.VISIBLE);
						
					} else if (main_label1.isShown()
							&& touch_x >= (dimension_label_x1)
							&& touch_x <= (dimension_label_x1 + Math.round(48 * dimension_scale))
							&& touch_y >= dimension_label_y
							&& touch_y <= (dimension_label_y + Math.round(48 * dimension_scale))) { // press on label 1
						// Label box is a 48 dp square from the measured icon corner; the start
						// snaps to its centre (+24 dp) and a 48 dp copy of the icon is placed
						// centred there.
						was_pressed = 1;

						touch_x = dimension_label_x1 + Math.round(24 * dimension_scale);
						touch_y = dimension_label_y + Math.round(24 * dimension_scale);

						main_icon_in_circle.setLayoutParams(new AbsoluteLayout.LayoutParams(
								Math.round(48 * dimension_scale),
								Math.round(48 * dimension_scale), touch_x
										- Math.round(24 * dimension_scale),
								touch_y - Math.round(24 * dimension_scale)));
						main_icon_in_circle.setImageDrawable(label1_icon);
						main_icon_in_circle.setVisibility(View.VISIBLE);
						main_info_text.setText(R.string.main_swipe2);
						main_label_layout.setVisibility(View.INVISIBLE);

					} else if (main_label2.isShown()
							&& touch_x >= (dimension_label_x2)
							&& touch_x <= (dimension_label_x2 + Math.round(48 * dimension_scale))
							&& touch_y >= dimension_label_y
							&& touch_y <= (dimension_label_y + Math.round(48 * dimension_scale))) { // press on label 2
						was_pressed = 2;

						touch_x = dimension_label_x2 + Math.round(24 * dimension_scale);
						touch_y = dimension_label_y + Math.round(24 * dimension_scale);

						main_icon_in_circle.setLayoutParams(new AbsoluteLayout.LayoutParams(
								Math.round(48 * dimension_scale),
								Math.round(48 * dimension_scale), touch_x
										- Math.round(24 * dimension_scale),
								touch_y - Math.round(24 * dimension_scale)));
						main_icon_in_circle.setImageDrawable(label2_icon);
						main_icon_in_circle.setVisibility(View.VISIBLE);

						main_info_text.setText(R.string.main_swipe2);
						main_label_layout.setVisibility(View.INVISIBLE);

					} else if (main_label3.isShown()
							&& touch_x >= (dimension_label_x3)
							&& touch_x <= (dimension_label_x3 + Math.round(48 * dimension_scale))
							&& touch_y >= dimension_label_y
							&& touch_y <= (dimension_label_y + Math.round(48 * dimension_scale))) { // press on label 3
						was_pressed = 3;

						touch_x = dimension_label_x3 + Math.round(24 * dimension_scale);
						touch_y = dimension_label_y + Math.round(24 * dimension_scale);

						main_icon_in_circle.setLayoutParams(new AbsoluteLayout.LayoutParams(
								Math.round(48 * dimension_scale),
								Math.round(48 * dimension_scale), touch_x
										- Math.round(24 * dimension_scale),
								touch_y - Math.round(24 * dimension_scale)));
						main_icon_in_circle.setImageDrawable(label3_icon);
						main_icon_in_circle.setVisibility(View.VISIBLE);
						main_info_text.setText(R.string.main_swipe2);
						main_label_layout.setVisibility(View.INVISIBLE);

					} else if (main_label4.isShown()
							&& touch_x >= (dimension_label_x4)
							&& touch_x <= (dimension_label_x4 + Math.round(48 * dimension_scale))
							&& touch_y >= dimension_label_y
							&& touch_y <= (dimension_label_y + Math.round(48 * dimension_scale))) { // press on label 4
						was_pressed = 4;

						touch_x = dimension_label_x4 + Math.round(24 * dimension_scale);
						touch_y = dimension_label_y + Math.round(24 * dimension_scale);

						main_icon_in_circle.setLayoutParams(new AbsoluteLayout.LayoutParams(
								Math.round(48 * dimension_scale),
								Math.round(48 * dimension_scale), touch_x
										- Math.round(24 * dimension_scale),
								touch_y - Math.round(24 * dimension_scale)));
						main_icon_in_circle.setImageDrawable(label4_icon);
						main_icon_in_circle.setVisibility(View.VISIBLE);
						main_info_text.setText(R.string.main_swipe2);
						main_label_layout.setVisibility(View.INVISIBLE);

					} else if (main_widget_view.isShown()
							&& pref.getBoolean("settings_widget_feedback", false)
							&& (widget1.contains(touch_x, touch_y)
								|| widget2.contains(touch_x, touch_y)
								|| widget3.contains(touch_x, touch_y)
								|| widget4.contains(touch_x, touch_y)
								|| widget5.contains(touch_x, touch_y))) {
						
						// With widget feedback on, a down event inside a widget is left unconsumed
						// and no gesture state is set, so the rest of that gesture does not reach
						// this listener.
						return false;

					} else { // press on background
						// Plain unlock: the 66 dp animation is centred on the finger and starts at
						// its first frame.
						was_pressed = 0;

						main_unlock_anim
								.setLayoutParams(new AbsoluteLayout.LayoutParams(
										Math.round(66 * dimension_scale),
										Math.round(66 * dimension_scale),
										touch_x - Math.round(33 * dimension_scale),
										touch_y - Math.round(33 * dimension_scale)));
						main_unlock_anim.setImageResource(R.drawable.unlock_anim_01);
						main_unlock_anim.setVisibility(View.VISIBLE);

					}
					// Every target except the calendar handle gets the 280 dp circle, centred on
					// the start point, and collapses the calendar panel first.
					if (was_pressed <= 6) {

						if (settings_calendar){
							calendar_down();
						}

						main_circle.setLayoutParams(new AbsoluteLayout.LayoutParams(
								Math.round(280 * dimension_scale),
								Math.round(280 * dimension_scale),
								touch_x - Math.round(140 * dimension_scale),
								touch_y - Math.round(140 * dimension_scale)));

						// Grows from half to full size about its own centre in 50 ms.
						ScaleAnimation grow = new ScaleAnimation(0.5f, 1.0f,
								0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						grow.setDuration(50);

						main_circle.setVisibility(View.VISIBLE);
						main_circle.startAnimation(grow);

					}

					// The tap goes to the system wallpaper only when the app's own wallpaper is
					// off; it runs on a separate thread and any error is ignored.
					if (pref.getBoolean("settings_wallpaper_feedback", false) && !settings_wallpaper) {
						
						new Thread(new Runnable() {
					        @Override public void run() {
					            try {
					            	WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
									wm.sendWallpaperCommand(main_touch.getWindowToken(),
											WallpaperManager.COMMAND_TAP, touch_x, touch_y, 0, null);

								} catch (Exception e) {
								}
					        }
					    }).start();

					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					int cur_x = (int) event.getX();
					int cur_y = (int) event.getY();

					// Straight-line distance from the start point, truncated: dx 90 and dy 120
					// give 150.
					int dx = Math.abs(touch_x - cur_x);
					int dy = Math.abs(touch_y - cur_y);
					int distance = (int) Math.sqrt((Math.pow(dx, 2.0))
							+ (Math.pow(dy, 2.0)));

					// Past 120 dp a label launches its app; the flag is set before moveTaskToBack
					// so the onPause that follows finishes this activity.
					if (was_pressed >= 1 && was_pressed <= 4 && settings_label) {
						if (distance > Math.round(120 * dimension_scale)) {

							MainService.unlocked = true;

							launch_app(was_pressed);
							moveTaskToBack(true);
							overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					} else if (was_pressed == 5 || was_pressed == 6) {

						// Counters use the same 120 dp radius and open the call log or messaging
						// list through launch_log.
						if (distance > Math.round(120 * dimension_scale)) {

							MainService.unlocked = true;

							launch_log(was_pressed);
							moveTaskToBack(true);
							overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					} else if (was_pressed == 7 && settings_calendar) {
						
						// The panel follows the finger, with cur_y clamped so it rises no higher
						// than the fully open spot. At the bottom edge (cur_y equal to screen
						// height minus status bar) the panel's top lands at 222 dp, just below the
						// 210 dp of calendar_down.
						if (cur_y < (dimension_screen_height - dimension_statusbar_height - calendar_height + Math.round(18 * dimension_scale))){
							cur_y = dimension_screen_height - dimension_statusbar_height - calendar_height + Math.round(18 * dimension_scale);
						}
						
						main_calendar_layout_mini
						.setLayoutParams(new AbsoluteLayout.LayoutParams(
								dimension_screen_width,
								calendar_height,
								0,
								cur_y - (dimension_screen_height
										- dimension_statusbar_height
										- Math.round(222 * dimension_scale))));
						
					} else {

						if (distance == 0) {

							main_unlock_anim
									.setImageResource(R.drawable.unlock_anim_01);

						} else if (distance <= Math.round(120 * dimension_scale)
								&& distance > 0) {

							// Frame number is ceil(distance / 4 dp), zero-padded to two digits and
							// looked up by resource name; at density 1 a 37 px drag gives
							// ceil(9.25) = 10, so unlock_anim_10, and the full 120 px gives frame
							// 30.
							int num = (int) Math.ceil((float) distance
									/ Math.round(4 * dimension_scale));
							String str;
							if (num < 10) {
								str = "0" + (String.valueOf(num));
							} else {
								str = String.valueOf(num);
							}

							int res = getBaseContext().getResources()
									.getIdentifier(
											"unlock_anim_" + str,
											"drawable",
											getBaseContext()
													.getPackageName());

							main_unlock_anim.setImageResource(res);

						} else {

							// Past the radius: show the last frame and unlock without opening
							// anything.
							main_circle.clearAnimation();
							main_unlock_anim
									.setImageResource(R.drawable.unlock_anim_30);

							MainService.unlocked = true;

							moveTaskToBack(true);
							overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);

						}

					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Nothing to undo when a move already unlocked.
					if (!MainService.unlocked) {

						if (was_pressed <= 6) {

							// Reverse of the grow animation; its end listener hides the circle
							// parts and brings back counters and labels according to the settings.
							ScaleAnimation shrink = new ScaleAnimation(1.0f,
									0.5f, 1.0f, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							shrink.setDuration(50);

							shrink.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {

									main_circle.setVisibility(View.GONE);
									main_unlock_anim.setVisibility(View.GONE);
									main_icon_in_circle
											.setVisibility(View.GONE);
									main_layout_in_circle
											.setVisibility(View.GONE);

									if (settings_notification){
										main_notification_layout
											.setVisibility(View.VISIBLE);
									}
									if (settings_label){
										main_label_layout
										.setVisibility(View.VISIBLE);
									}
								}
							});

							main_circle.startAnimation(shrink);

							// Label and counter presses changed the prompt, so it is put back; a
							// background press never changed it.
							if (was_pressed != 0)
								main_info_text.setText(R.string.main_swipe1);

						} else if (was_pressed == 7){
							
							// On release the panel snaps: at or above half its height from the
							// bottom it opens, else it closes. With height 800, status bar 38 and
							// panel 150, a release at y 687 or less opens it.
							int cur_y = (int) event.getY();
							
							if (cur_y <= (dimension_screen_height - dimension_statusbar_height - calendar_height/2)){
								calendar_up();
							} else {
								calendar_down();
							}
							
						}

						// Clear the target so the next gesture starts fresh.
						was_pressed = 0;

					}
				}
				// Every event is consumed here apart from the widget-feedback case above.
				return true;
			}
		});
		
		// Long press opens the calendar app's launcher activity by explicit class name. The unlock
		// flag is set only after startActivity returns, so if the launch throws, the screen stays
		// locked.
		main_calendar_text.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				try{
					Intent launch = new Intent(Intent.ACTION_MAIN);

					launch.addCategory(Intent.CATEGORY_LAUNCHER);
					launch.setClassName("com.android.calendar",
							"com.android.calendar.LaunchActivity");
					launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launch);

					MainService.unlocked = true;
					moveTaskToBack(true);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					
				} catch (Exception e){
				}
				
				return true;
			}
		});
		
		// Short buzz on showing, when enabled; onPause buzzes again after an unlock.
		vibrate();
		
		// Broadcast that the screen is now locked; onPause sends false after an unlock.
		send_lock_state(true);
		
		// Saved before onResume overwrites the timeout with 5000 ms.
		screen_off_time = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		

		// Custom wallpaper from an app-private file; any exception, including a missing file,
		// falls back to the bundled default, while a file with no available bytes leaves the view
		// without an image.
		if (settings_wallpaper){
			try {
				FileInputStream in = openFileInput("my_wallpaper.png");
				if (in!=null&&in.available()>0) {
					Bitmap bmp = BitmapFactory
							.decodeStream(in);

					main_wallpaper.setImageBitmap(bmp);
				}
				in.close();
			} catch (Exception e) {
				main_wallpaper.setImageResource(R.drawable.default_wallpaper);
			}
			main_wallpaper.setVisibility(View.VISIBLE);
		} else {
			main_wallpaper.setVisibility(View.GONE);
		}
		
		
		if (settings_battery){
			main_battery_view.setVisibility(View.VISIBLE);
		} else {
			main_battery_view.setVisibility(View.GONE);
		}
		
		
		if (settings_time_date){
			
			main_time_date_view.setVisibility(View.VISIBLE);
			
		} else {
			main_time_date_view.setVisibility(View.GONE);
		}
		
		if (settings_widget){
			
			main_widget_view.setVisibility(View.VISIBLE);
		
			// The host starts listening here so the widget views can receive updates; onPause
			// stops it only after an unlock.
			awm = AppWidgetManager.getInstance(this);
			awh = new AppWidgetHost(this, SettingsWidgetActivity.APPWIDGET_HOST_ID);
			awh.startListening();
			
		} else {
			main_widget_view.setVisibility(View.GONE);
		}
		
		if (settings_info){
			main_info_text.setVisibility(View.VISIBLE);
		} else {
			main_info_text.setVisibility(View.GONE);
		}
		
		if (settings_label){
			main_label_layout.setVisibility(View.VISIBLE);
			// Icons are loaded once; a label whose component cannot be resolved stays hidden.
			draw_labels();
		} else {
			main_label_layout.setVisibility(View.GONE);
		}
		
		if (settings_notification){
			
			main_notification_layout.setVisibility(View.VISIBLE);
			
		} else {
			main_notification_layout.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onResume() {
		
		getWindow() .setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		super.onResume();
		
		// While this screen shows, the display turns off after 5 s; onPause writes back
		// screen_off_time.
		Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 5000);

		// Clear any half-finished gesture left from before the pause.
		main_circle.setVisibility(View.GONE);
		main_unlock_anim.setVisibility(View.GONE);
		main_icon_in_circle.setVisibility(View.GONE);
		main_layout_in_circle.setVisibility(View.GONE);
		
		main_info_text.setText(R.string.main_swipe1);

		was_pressed = 0;

		if (settings_battery){
			
			// Read the level now, then refresh on charger connect and disconnect. One receiver
			// object is registered under two filters, and the single unregisterReceiver in onPause
			// removes both.
			update_battery();
			
			registerReceiver(BatteryUpdate, new IntentFilter(
					Intent.ACTION_POWER_CONNECTED));
			registerReceiver(BatteryUpdate, new IntentFilter(
					Intent.ACTION_POWER_DISCONNECTED));
			
		}
		
		if (settings_time_date){
			update_date();
		}
		

		if (settings_info){
			main_info_text.setSelected(true);
		}
		

		if (settings_label){
			main_label_layout.setVisibility(View.VISIBLE);
		} else {
			main_label_layout.setVisibility(View.GONE);
		}
		
		
		if (settings_notification){
			
			main_notification_layout.setVisibility(View.VISIBLE);
			// Counters are queried again on every resume.
			update_notification();
			
		}
		
		if (settings_calendar){
			
			main_calendar_empty.setVisibility(View.VISIBLE);
			// Each resume starts with the panel collapsed; the event text itself is loaded in
			// onWindowFocusChanged.
			calendar_down();	
			
		} else {
			main_calendar_empty.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onPause() {
		
		super.onPause();

		// The timeout is restored on every pause, locked or not.
		Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, screen_off_time);
		
		// Mirrors the registration in onResume, which happens under the same flag.
		if (settings_battery){
			unregisterReceiver(BatteryUpdate);
		}
		
		if (settings_info){
			main_info_text.setSelected(false);
		}

		// Only an unlock ends the activity; any other pause keeps it for the next resume.
		if (MainService.unlocked) {
			vibrate();
			send_lock_state(false);
			
			disable_statusbar(false);
			
			if (settings_widget){
				try{
					awh.stopListening();
				} catch (Exception e){
				}
			}
			
			finish();
		}

	}

	@Override
	public void onAttachedToWindow() {
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Positions are valid only after layout, so they are taken on each focus gain. The top of
		// main_battery_view on screen serves as the status bar height that turns screen y values
		// into touch y values.
		if (hasFocus) {
			int[] location = new int[2];

			main_battery_view.getLocationOnScreen(location);
			dimension_statusbar_height = location[1];

			main_label1_img.getLocationOnScreen(location);
			dimension_label_x1 = location[0];
			dimension_label_y = location[1] - dimension_statusbar_height;
			
			main_label2_img.getLocationOnScreen(location);
			dimension_label_x2 = location[0];
			
			main_label3_img.getLocationOnScreen(location);
			dimension_label_x3 = location[0];
			
			main_label4_img.getLocationOnScreen(location);
			dimension_label_x4 = location[0];
			
			main_notification_layout.getLocationOnScreen(location);
			// The counter row's hit area starts 15 dp below the layout's top.
			dimension_notification_y = location[1] + Math.round(15 * dimension_scale) - dimension_statusbar_height;
			
			main_widget_view.getLocationOnScreen(location);
			dimension_widget_layout_y = location[1] - dimension_statusbar_height;

			// Starts StatusbarService with the measured height; focus loss stops it again.
			disable_statusbar(true);
			
			if (settings_calendar){
				update_calendar();
			}
			
			if (settings_widget && !widgets_added){
				draw_widgets();
				// Widgets sit above the counters, so their row moves by the area's height less 40
				// %: a 200 px area shifts it down 200 - 80 = 120 px.
				dimension_notification_y = dimension_notification_y - (int) (0.4f * dimension_widget_layout_height) + dimension_widget_layout_height;
			}

		} else {
			
			// Losing focus collapses the calendar and stops the status bar service.
			if (settings_calendar){
				calendar_down();
			}
			
			disable_statusbar(false);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// home, back, menu and volume keys are consumed here
		boolean handled = true;

		// Volume, menu, back and home keys are swallowed because handled stays true; all other
		// keys go to the default dispatch.
		switch (event.getKeyCode()) {

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			break;

		case KeyEvent.KEYCODE_MENU:

			if (event.getAction() == KeyEvent.ACTION_UP) {

				calendar_down();

			}

			break;

		case KeyEvent.KEYCODE_BACK:

			if (event.getAction() == KeyEvent.ACTION_UP) {

				calendar_down();

			}

			break;

		case KeyEvent.KEYCODE_HOME:

			if (event.getAction() == KeyEvent.ACTION_UP) {

				if (pref.getBoolean("settings_home", false)) {

					// With settings_home on, two home releases within 300 ms unlock. Both stamps
					// are cut to int the same way, so for nearby presses the int difference is
					// still the gap in ms.
					if (Math.abs(((int) System.currentTimeMillis()) - last_home_press) < 300) {
						
						MainService.unlocked = true;

						moveTaskToBack(true);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						
					}

					// Stamped after the check, so a single press only arms the next one.
					last_home_press = ((int) System.currentTimeMillis());

				}
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {

				// Every home release also collapses the calendar.
				calendar_down();

			}

			break;

		default:
			handled = super.dispatchKeyEvent(event);
			break;
		}

		return handled;

	}
	
	/**
	 * Places up to five hosted widgets on a grid of 80 dp wide, 100 dp tall cells inside
	 * main_widget_view, using stored ids, cell positions and spans, and records each widget's
	 * rectangle in touch coordinates for the touch listener.
	 */
	void draw_widgets() {
		
		widget1 = new Rect(0, 0, 0, 0);
		widget2 = new Rect(0, 0, 0, 0);
		widget3 = new Rect(0, 0, 0, 0);
		widget4 = new Rect(0, 0, 0, 0);
		widget5 = new Rect(0, 0, 0, 0);
		
		// Grid size chosen in settings; an unset value is 0 and gives a zero-size area.
		int columns = pref.getInt("settings_widget_column", 0);
		int rows = pref.getInt("settings_widget_row", 0);
		
		// Left offset that centres the grid: 480 px screen, density 1.5, 3 columns gives (480 -
		// 120 * 3) / 2 = 60.
		dimension_widget_layout_x = (dimension_screen_width - Math
				.round(80 * dimension_scale) * columns) / 2;
		
		// Vertical dp taken by each enabled part; the rest is split into 100 dp rows. Counters
		// plus time/date is 198 dp, so at 800 px and density 1.5 (800 - 297) / 150 = 3 rows fit.
		int height_dp = 0;
		if (settings_notification){
			height_dp = height_dp + 100;
		}
		if (settings_battery){
			height_dp = height_dp + 28;
		}
		if (settings_time_date){
			height_dp = height_dp + 98;
		}
		if (settings_info){
			height_dp = height_dp + 35;
		}
		if (settings_label){
			height_dp = height_dp + 59;
		}
		if (settings_calendar){
			height_dp = height_dp + 25;
		}
		
		int real_rows = (dimension_screen_height - Math.round(height_dp * dimension_scale)) / Math.round(100 * dimension_scale);

		// Rows the widgets actually occupy: the largest begin row plus height across the five
		// slots.
		int need_rows = Math.max(pref.getInt("settings_widget1_height", 0) + pref.getInt("settings_widget1_beginy", 0), 
				Math.max(pref.getInt("settings_widget2_height", 0) + pref.getInt("settings_widget2_beginy", 0), 
						Math.max(pref.getInt("settings_widget3_height", 0) + pref.getInt("settings_widget3_beginy", 0), 
								Math.max(pref.getInt("settings_widget4_height", 0) + pref.getInt("settings_widget4_beginy", 0),
										pref.getInt("settings_widget5_height", 0) + pref.getInt("settings_widget5_beginy", 0)))));
		
		// When the configured rows do not fit, the grid shrinks to the rows in use if those fit;
		// otherwise rows becomes 0 and no widget is added.
		if (rows > real_rows) {
			if (real_rows <  need_rows) {
				rows = 0;
			} else {
				rows = need_rows;
			}
		}

		
		// Also read in onWindowFocusChanged to move the counter row.
		dimension_widget_layout_height = Math.round(100 * dimension_scale) * rows;

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                Math.round(80 * dimension_scale) * columns, dimension_widget_layout_height);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        main_widget_view.setLayoutParams(param);
		
		
		// -1 marks an empty slot.
		int id1 = pref.getInt("settings_widget1_id", -1);
		int id2 = pref.getInt("settings_widget2_id", -1);
		int id3 = pref.getInt("settings_widget3_id", -1);
		int id4 = pref.getInt("settings_widget4_id", -1);
		int id5 = pref.getInt("settings_widget5_id", -1);
		

		// Bind a host view to the stored id, size and place it in pixels, and record its rectangle
		// shifted by the area's offset. Any exception skips only this slot and leaves its
		// rectangle empty.
		if (id1 != -1 && rows > 0) {
			try {
				AppWidgetProviderInfo awpi = awm.getAppWidgetInfo(id1);
				AppWidgetHostView hostView = awh.createView(this, id1, awpi);
				hostView.setAppWidget(id1, awpi);

				// Cells to pixels: at density 1.5 a width of 2 gives 2 * 120 = 240 px and a begin
				// column of 1 gives x = 120.
				int w = pref.getInt("settings_widget1_width", 0) * Math.round(80	* dimension_scale);
				int h = pref.getInt("settings_widget1_height", 0) * Math.round(100	* dimension_scale);
				int x = pref.getInt("settings_widget1_beginx", 0) * Math.round(80	* dimension_scale);
				int y = pref.getInt("settings_widget1_beginy", 0) * Math.round(100	* dimension_scale);

				AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(w, h, x, y);

				main_widget_view.addView(hostView, par);

				widget1 = new Rect(dimension_widget_layout_x + x, dimension_widget_layout_y  + y,
						dimension_widget_layout_x + x + w, dimension_widget_layout_y + y + h);

			} catch (Exception e) {
			}
		}
		
		if (id2 != -1 && rows > 0) {
			try {
				AppWidgetProviderInfo awpi = awm.getAppWidgetInfo(id2);
				AppWidgetHostView hostView = awh.createView(this, id2, awpi);
				hostView.setAppWidget(id2, awpi);

				int w = pref.getInt("settings_widget2_width", 0) * Math.round(80	* dimension_scale);
				int h = pref.getInt("settings_widget2_height", 0) * Math.round(100	* dimension_scale);
				int x = pref.getInt("settings_widget2_beginx", 0) * Math.round(80	* dimension_scale);
				int y = pref.getInt("settings_widget2_beginy", 0) * Math.round(100	* dimension_scale);

				AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(w, h, x, y);

				main_widget_view.addView(hostView, par);

				widget2 = new Rect(dimension_widget_layout_x + x, dimension_widget_layout_y  + y,
						dimension_widget_layout_x + x + w, dimension_widget_layout_y + y + h);
				
			} catch (Exception e) {
			}
		}
		
		if (id3 != -1 && rows > 0) {
			try {
				AppWidgetProviderInfo awpi = awm.getAppWidgetInfo(id3);
				AppWidgetHostView hostView = awh.createView(this, id3, awpi);
				hostView.setAppWidget(id3, awpi);

				int w = pref.getInt("settings_widget3_width", 0) * Math.round(80	* dimension_scale);
				int h = pref.getInt("settings_widget3_height", 0) * Math.round(100	* dimension_scale);
				int x = pref.getInt("settings_widget3_beginx", 0) * Math.round(80	* dimension_scale);
				int y = pref.getInt("settings_widget3_beginy", 0) * Math.round(100	* dimension_scale);

				AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(w, h, x, y);

				main_widget_view.addView(hostView, par);

				widget3 = new Rect(dimension_widget_layout_x + x, dimension_widget_layout_y  + y,
						dimension_widget_layout_x + x + w, dimension_widget_layout_y + y + h);
				
			} catch (Exception e) {
			}
		}
		
		if (id4 != -1 && rows > 0) {
			try {
				AppWidgetProviderInfo awpi = awm.getAppWidgetInfo(id4);
				AppWidgetHostView hostView = awh.createView(this, id4, awpi);
				hostView.setAppWidget(id4, awpi);

				int w = pref.getInt("settings_widget4_width", 0) * Math.round(80	* dimension_scale);
				int h = pref.getInt("settings_widget4_height", 0) * Math.round(100	* dimension_scale);
				int x = pref.getInt("settings_widget4_beginx", 0) * Math.round(80	* dimension_scale);
				int y = pref.getInt("settings_widget4_beginy", 0) * Math.round(100	* dimension_scale);

				AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(w, h, x, y);

				main_widget_view.addView(hostView, par);

				widget4 = new Rect(dimension_widget_layout_x + x, dimension_widget_layout_y  + y,
						dimension_widget_layout_x + x + w, dimension_widget_layout_y + y + h);
				
			} catch (Exception e) {
			}
		}
		
		if (id5 != -1 && rows > 0) {
			try {
				AppWidgetProviderInfo awpi = awm.getAppWidgetInfo(id5);
				AppWidgetHostView hostView = awh.createView(this, id5, awpi);
				hostView.setAppWidget(id5, awpi);

				int w = pref.getInt("settings_widget5_width", 0) * Math.round(80	* dimension_scale);
				int h = pref.getInt("settings_widget5_height", 0) * Math.round(100	* dimension_scale);
				int x = pref.getInt("settings_widget5_beginx", 0) * Math.round(80	* dimension_scale);
				int y = pref.getInt("settings_widget5_beginy", 0) * Math.round(100	* dimension_scale);

				AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams(w, h, x, y);

				main_widget_view.addView(hostView, par);

				widget5 = new Rect(dimension_widget_layout_x + x, dimension_widget_layout_y  + y,
						dimension_widget_layout_x + x + w, dimension_widget_layout_y + y + h);
				
			} catch (Exception e) {
			}
		}
		
		// Set even when some slots failed, so later focus gains never add views again.
		widgets_added = true;
		
	}

	/**
	 * Hides all four labels, then shows each one whose stored component resolves to an activity,
	 * with that activity's icon; a component that fails to resolve throws and its label stays
	 * hidden.
	 */
	void draw_labels() {
		
		main_label1.setVisibility(View.GONE);
		

		main_label2.setVisibility(View.GONE);
		
		main_label3.setVisibility(View.GONE);
		
		main_label4.setVisibility(View.GONE);

		pn1 = pref.getString("settings_label1_pn", "");
		an1 = pref.getString("settings_label1_an", "");

		try {
			ComponentName cn = new ComponentName(pn1, an1);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);

			// Kept in a field so the touch listener can show the same icon in the drag circle.
			label1_icon = ai.loadIcon(getPackageManager());

			main_label1_img.setImageDrawable(label1_icon);
			main_label1.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		}

		pn2 = pref.getString("settings_label2_pn", "");
		an2 = pref.getString("settings_label2_an", "");

		try {
			ComponentName cn = new ComponentName(pn2, an2);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);

			label2_icon = ai.loadIcon(getPackageManager());

			main_label2_img.setImageDrawable(label2_icon);
			main_label2.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
		}

		pn3 = pref.getString("settings_label3_pn", "");
		an3 = pref.getString("settings_label3_an", "");

		try {
			ComponentName cn = new ComponentName(pn3, an3);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);

			label3_icon = ai.loadIcon(getPackageManager());

			main_label3_img.setImageDrawable(label3_icon);
			main_label3.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
		}

		pn4 = pref.getString("settings_label4_pn", "");
		an4 = pref.getString("settings_label4_an", "");

		try {
			ComponentName cn = new ComponentName(pn4, an4);
			ActivityInfo ai = getPackageManager().getActivityInfo(cn, 0);

			label4_icon = ai.loadIcon(getPackageManager());
			
			main_label4_img.setImageDrawable(label4_icon);
			main_label4.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		}
		
	}
	
	/**
	 * The touch listener calls this only with 1–4 from a label press, after it has already set the
	 * unlock flag.
	 */
	void launch_app(int num){
		String pn = null;
		String an = null;
		
		if (num == 1) {
			pn = pn1;
			an = an1;
		} else if (num == 2) {
			pn = pn2;
			an = an2;
		} else if (num == 3) {
			pn = pn3;
			an = an3;
		} else if (num == 4) {
			pn = pn4;
			an = an4;
		}
		
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN);

			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			launch.setClassName(pn, an);
			// NEW_TASK starts the other app as its own task; any launch error is ignored while the
			// screen still unlocks.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(launch);
			
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 5 views the call log by its MIME type; 6 starts the messaging app's conversation list by
	 * explicit class. Any exception is swallowed, and the caller has already set the unlock flag.
	 */
	void launch_log(int num) {
		 try { 
			 
			Intent launch = new Intent();

			if (num == 5) {
				
				launch.setAction(Intent.ACTION_VIEW);
				launch.setType(CallLog.Calls.CONTENT_TYPE);
				
			} else if (num == 6) {
		 
				launch.setAction(Intent.ACTION_MAIN);
				launch.addCategory(Intent.CATEGORY_LAUNCHER);
		
				launch.setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
				 
			}
			
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launch);

		 } catch (Exception e) {
		 }
		
	}
	
	/**
	 * Places a 40 by 66 dp icon-and-count block centred on (cx, cy), the counter centre chosen by
	 * the touch listener; 1 shows the call count and 2 the SMS count from the last
	 * update_notification.
	 */
	void draw_notification_in_circle(int i, int cx, int cy) {

		ImageView main_layout_in_circle_img = (ImageView) findViewById(R.id.main_layout_in_circle_img);
		TextView main_layout_in_circle_text = (TextView) findViewById(R.id.main_layout_in_circle_text);

		main_layout_in_circle
				.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Math.round(40 * dimension_scale),
						Math.round(66 * dimension_scale), cx
								- Math.round(20 * dimension_scale), cy
								- Math.round(33 * dimension_scale)));

		if (i == 1) {
			
			main_layout_in_circle_img.setImageResource(R.drawable.missed_call);
			main_layout_in_circle_text.setText(count_call);
			
		} else if (i == 2) {
			
			main_layout_in_circle_img.setImageResource(R.drawable.missed_sms);
			main_layout_in_circle_text.setText(count_sms);
			
		}

		main_layout_in_circle.setVisibility(View.VISIBLE);

	}

	/**
	 * 30 ms pulse, only when settings_vibration is on.
	 */
	void vibrate(){
		if (pref.getBoolean("settings_vibration", false)) {
			
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(30);
			
		}
	}

	/**
	 * Broadcasts the boolean "state": true when the screen appears in onCreate, false after an
	 * unlock in onPause.
	 */
	void send_lock_state(boolean state){
		Intent i = new Intent("by.obvovik.UnlockScreen.LockState");
		i.putExtra("state", state);
		sendBroadcast(i);
	}
	
	/**
	 * Counts missed calls still marked new and unread inbox messages on a worker thread, then
	 * posts the view changes through main_touch so they run on the UI thread. Any exception sets
	 * both counts to 0, which hides both counters.
	 */
	void update_notification() {

		new Thread(new Runnable() {
			public void run() {

				int new_call=0, new_sms=0;

				try {
					// call log
					String[] projection = { CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL,
							CallLog.Calls.TYPE, };

					String where = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE
							+ " AND " + CallLog.Calls.NEW + "=1";

					Cursor calls = getContentResolver().query(CallLog.Calls.CONTENT_URI,
							projection, where, null, null);

					// Only the row count is used; the projected columns are never read.
					new_call = calls.getCount();

					calls.close();

					// sms log
					Uri sms_content = Uri.parse("content://sms/inbox");
					Cursor messages = getContentResolver().query(sms_content, null,
							"read = 0", null, null);

					new_sms = messages.getCount();

					messages.close();

				} catch (Exception e) {
					new_sms = 0;
					new_call = 0;
				}

				// Copied into finals so the posted Runnable can capture them.
				final int call = new_call;
				final int sms = new_sms;

				final TextView main_notification1_text = (TextView) findViewById(R.id.main_notification1_text);
				final TextView main_notification2_text = (TextView) findViewById(R.id.main_notification2_text);

				main_touch.post(new Runnable() {
					public void run() {

						// Zero hides a counter; a positive count shows it and saves the text for
						// the drag circle.
						if (call > 0) {
							
							main_notification1.setVisibility(View.VISIBLE);
							
							count_call = String.valueOf(call);
							main_notification1_text.setText(count_call);
							
							
						} else {
							main_notification1.setVisibility(View.GONE);
						}

						if (sms > 0) {
							
							main_notification2.setVisibility(View.VISIBLE);
							
							count_sms = String.valueOf(sms);
							main_notification2_text.setText(count_sms);
							
						} else {
							main_notification2.setVisibility(View.GONE);
						}

					}
				});
			}
		}).start();

	}

	void update_date() {

		String str;
		
		// A stored value containing "1" (also the default) picks full weekday and month names,
		// since four or more pattern letters give the full text form; anything else uses short
		// forms. Default locale and time zone apply.
		if (pref.getString("settings_date", "1").contains("1")){
			str = new SimpleDateFormat("EEEEEEEEEEE, d MMMMMMMM").format(new Date());
		} else {
			str = new SimpleDateFormat("EE, d MMM").format(new Date());
		}
		

		TextView main_date_text = (TextView) findViewById(R.id.main_date_text);

		main_date_text.setText(str);

	}
	
	void update_battery() {
		if (settings_battery){
			// Registering with a null receiver returns the last sticky battery intent without
			// keeping a registration.
			Intent batteryIntent = registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));

			int level = batteryIntent
					.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

			// Shows EXTRA_LEVEL as given, followed by a percent sign.
			main_battery_text.setText(String.valueOf(level) + "%");

			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// Charging or unknown status shows the charging icon; a full battery swaps the number
			// for the full-text string.
			if (status == BatteryManager.BATTERY_STATUS_UNKNOWN
					|| status == BatteryManager.BATTERY_STATUS_CHARGING) {

				main_battery_img.setVisibility(View.VISIBLE);

			} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
				main_battery_img.setVisibility(View.GONE);
				main_battery_text.setText(R.string.main_full_txt);
			} else {
				main_battery_img.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Called only on charger connect and disconnect, so level changes in between show up on the
	 * next resume.
	 */
	private BroadcastReceiver BatteryUpdate = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			update_battery();
		}
	};
	
	/**
	 * On a worker thread, asks the calendar provider for events starting now or later, sorted by
	 * start, and uses the first row. Any exception lands in the catch, which shows the no-events
	 * text instead; both paths post their view changes to the UI thread.
	 */
	void update_calendar() {
		
		final AbsoluteLayout main_calendar_layout = (AbsoluteLayout) findViewById(R.id.main_calendar_layout);
		
	 	new Thread(new Runnable() {
			public void run() {

				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(
							Uri.parse("content://com.android.calendar/events"),
							new String[] { "calendar_id", "title",
									"description", "dtstart", "dtend", "_id" },
							"dtstart >= ?", new String[] { String.valueOf(System.currentTimeMillis()) }, "dtstart");
					cursor.moveToFirst();

					// Column indexes follow the projection: 5 is _id, 1 title, 3 start, 4 end.
					calendar_id = cursor.getString(5);

					final String cal_text = cursor.getString(1);
					// Header line: weekday, full date and start time, then the end time alone.
					final String cal_date = new SimpleDateFormat(
							"EEEEEEEEEEE dd.MM.yyyy HH:mm").format(Long
							.parseLong(cursor.getString(3)))
							+ " - "
							+ new SimpleDateFormat("HH:mm")
									.format(Long.parseLong(cursor.getString(4)));

					
					// Kept for but_calendar's view intent.
					calendar_begin_time = Long
							.parseLong(cursor.getString(3));
					
					calendar_end_time = Long
							.parseLong(cursor.getString(4));


					cursor.close();
					
					main_calendar_text.post(new Runnable() {
						public void run() {
							
							main_calendar_layout.setVisibility(View.VISIBLE);

							main_calendar_text.setText(Html.fromHtml("<font color='#aaddff'>"
									+ cal_date + "</font><br/>" + cal_text));
							
							// Line count is read right after setText and clamped to 4..10. Height
							// is 35 dp plus that many lines: density 1.5 and a 30 px line height
							// at 6 lines give 53 + 180 = 233 px.
							int num_line = main_calendar_text.getLineCount();
							if (num_line < 4){
								num_line = 4;
							} else if (num_line > 10) {
								num_line = 10;
							}
							
							calendar_height = Math.round(35 * dimension_scale) + main_calendar_text.getLineHeight() * num_line;
							
							// Re-lays the panel at its new height in the collapsed position.
							calendar_down();

						}
					});
					

				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
					}
					
					main_calendar_text.post(new Runnable() {
						public void run() {
							
							main_calendar_layout.setVisibility(View.VISIBLE);
							
							main_calendar_text.setText(R.string.main_calendar_noevents);
							
							// The fallback text is sized as four lines.
							calendar_height = Math.round(35 * dimension_scale) + main_calendar_text.getLineHeight() * 4;
							
							calendar_down();
							
						}
					});
					
				}
				
			}
		}).start();

	}
	
	/**
	 * Opened: the panel's bottom edge sits at 240 dp, and the handle band moves to its top. At
	 * height 800, status bar 38, panel 233 and density 1.5, y1 = 800 - 38 - 233 + 8 = 537 and y2 =
	 * 537 + 39 = 576.
	 */
	void calendar_up(){
		
		main_calendar_layout_mini
				.setLayoutParams(new AbsoluteLayout.LayoutParams(
						dimension_screen_width, 
						calendar_height,
						0, 
						Math.round(240 * dimension_scale) - calendar_height));
		
		main_calendar_up_down.setBackgroundResource(R.drawable.calendar_down);	
		
		
		calendar_y1 = dimension_screen_height - dimension_statusbar_height - calendar_height + Math.round(5 * dimension_scale);
		calendar_y2 = calendar_y1 + Math.round(26 * dimension_scale);
		
		calendar_state = 2;
		main_calendar_name.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Collapsed: the panel's top sits at 210 dp, and the handle is the bottom 25 dp of the
	 * content. At 800, 38 and density 1.5 the band runs from 724 to 762.
	 */
	void calendar_down(){
		
		main_calendar_layout_mini
		.setLayoutParams(new AbsoluteLayout.LayoutParams(
				dimension_screen_width, 
				calendar_height, 
				0,
				Math.round(210 * dimension_scale)));
		
		main_calendar_up_down.setBackgroundResource(R.drawable.calendar_up);
		
				
		calendar_y1 = dimension_screen_height - dimension_statusbar_height - Math.round(25 * dimension_scale);
		calendar_y2 = dimension_screen_height - dimension_statusbar_height;
		
		calendar_state = 1;
		main_calendar_name.setVisibility(View.GONE);
		
	}
	
	/**
	 * Opens the next event by its _id with start and end extras; the unlock happens only if
	 * startActivity returns without throwing.
	 */
	public void but_calendar(View v){
		
		try {
			Intent launch = new Intent(Intent.ACTION_VIEW);
			launch.setData(Uri.parse("content://com.android.calendar/events/"
					+ calendar_id));

			launch.putExtra("beginTime", calendar_begin_time);
			launch.putExtra("endTime", calendar_end_time);

			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(launch);
			
			MainService.unlocked = true;
			moveTaskToBack(true);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			
		} catch (Exception e) {
		}

	}
	
	/**
	 * Acts only when settings_statusbar is off and a status bar height has been measured: true
	 * starts StatusbarService with the height under "SBH", false stops it.
	 */
	void disable_statusbar(boolean dis){
		
		if (!pref.getBoolean("settings_statusbar", false) && dimension_statusbar_height > 0) { 
			Intent i = new Intent(this, StatusbarService.class);
			
			if (dis) {
				i.putExtra("SBH", dimension_statusbar_height);
				
				startService(i);
			} else {
				stopService(i);
			}
		}
		
	}
	
}
