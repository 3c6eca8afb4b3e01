package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SettingsWidgetActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_widget);

		//Определяем размеры android устройства
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The screen size in pixels sets how many cells fit. Example: at density 2.0 a cell is
		// round(80 * 2.0) = 160 px, so a 720 px wide screen gives 4 columns.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		//Ширина дисплея
		dimension_screen_width = displaymetrics.widthPixels;
		//Высота дисплея
		dimension_screen_height = displaymetrics.heightPixels;

		//Cоотношение px / dp
		dimension_scale = getResources().getDisplayMetrics().density;
		//Размеры ячейки
		cell_width = cell_height = Math.round(80 * dimension_scale);

		//Переменные SharedPreferences
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The switch only reflects and stores this flag through save_pref. Editing the layout
		// works whatever its state.
		boolean settings_widget = pref.getBoolean("settings_widget",  false);
		Switcher sw = (Switcher) findViewById(R.id.settings_widget_switch);
		sw.set_state(settings_widget);
		// Each toggle is written to the preferences at once.
		sw.setOnSwitchEventListener(new Switcher.OnSwitchEventListener() {
			public void onSwitchOn() {
				save_pref(true);
			}
			public void onSwitchOff() {
				save_pref(false);
			}
		});

		// settings_widget_view must be found before configure_widget_view and update_widget run at
		// the end of onCreate, since both size and fill it.
		settings_widget_view = (AbsoluteLayout) findViewById(R.id.settings_widget_view);

		//Событие при прикосновении к экрану
		settings_widget_view.setOnTouchListener(new View.OnTouchListener() {
			// A single listener carries each gesture from DOWN through MOVE to UP, with
			// was_pressed holding the state between events.
			@Override public boolean onTouch(View v, MotionEvent event) {
				//Если нажимаем на экран
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					//Coхраняем координаты экрана
					touch_x = (int)event.getX();
					// The coordinates are relative to settings_widget_view, the same pixel space
					// as the widgetN_full and widgetN_drag rectangles.
					touch_y = (int)event.getY();

					// Widgets are tested in order 1 to 5, so where two frames overlap the
					// lower-numbered one takes the touch whatever bringToFront did. A touch on no
					// widget leaves was_pressed[0] at 0, so the MOVE and UP handling does nothing.
					if (widget1_view != null && widget1_full.contains(touch_x, touch_y))
					{
						//Запоминаем какой виджет нажали
						was_pressed[0] = 1;
						//Виджет поверх всех остальных
						widget1_view.bringToFront();
						//Находимся ли на зоне "Перетащить"
						if (widget1_drag.contains(touch_x, touch_y))
							//Запоминаем нажатие на зону Drag
							was_pressed[1] = 1;
						else
						{
							//Запоминаем нажатие на зону Resize
							was_pressed[1] = 2;
						
							//Левый сайз
							if (new Rect(
								widget1_full.left,
								widget1_drag.top,
								widget1_drag.left,
								widget1_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 1;
							else
							//Верхний сайз
							if (new Rect(
								widget1_drag.left, 
								widget1_full.top, 
								widget1_drag.right, 
								widget1_drag.top)
								.contains(touch_x, touch_y))
									was_pressed[2] = 2;
							else
							//Правый сайз
							if (new Rect(
								widget1_drag.right,
								widget1_drag.top,
								widget1_full.right,
								widget1_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 3;
							else
							//Нижний сайз
							if (new Rect(
								widget1_drag.left,
								widget1_drag.bottom,
								widget1_drag.right,
								widget1_full.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 4;
							else
							//Центр
								was_pressed[2] = 0;
							//Меняем background виджета
							widget1_view.setBackgroundResource(R.drawable.widget_frame_resize);
						}
					}
					else
					if (widget2_view != null && widget2_full.contains(touch_x, touch_y))
					{
						//Запоминаем какой виджет нажали
						was_pressed[0] = 2;
						//Виджет поверх всех остальных
						widget2_view.bringToFront();
						//Находимся ли на зоне "Перетащить"
						if (widget2_drag.contains(touch_x, touch_y))
							//Запоминаем нажатие на зону Drag
							was_pressed[1] = 1;
						else
						{
							//Запоминаем нажатие на зону Resize
							was_pressed[1] = 2;
						
							//Левый сайз
							if (new Rect(
								widget2_full.left,
								widget2_drag.top,
								widget2_drag.left,
								widget2_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 1;
							else
							//Верхний сайз
							if (new Rect(
								widget2_drag.left, 
								widget2_full.top, 
								widget2_drag.right, 
								widget2_drag.top)
								.contains(touch_x, touch_y))
									was_pressed[2] = 2;
							else
							//Правый сайз
							if (new Rect(
								widget2_drag.right,
								widget2_drag.top,
								widget2_full.right,
								widget2_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 3;
							else
							//Нижний сайз
							if (new Rect(
								widget2_drag.left,
								widget2_drag.bottom,
								widget2_drag.right,
								widget2_full.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 4;
							else
							//Центр
								was_pressed[2] = 0;
							//Меняем background виджета
							widget2_view.setBackgroundResource(R.drawable.widget_frame_resize);
						}
					}
					else
					if (widget3_view != null && widget3_full.contains(touch_x, touch_y))
					{
						//Запоминаем какой виджет нажали
						was_pressed[0] = 3;
						//Виджет поверх всех остальных
						widget3_view.bringToFront();
						//Находимся ли на зоне "Перетащить"
						if (widget3_drag.contains(touch_x, touch_y))
							//Запоминаем нажатие на зону Drag
							was_pressed[1] = 1;
						else
						{
							//Запоминаем нажатие на зону Resize
							was_pressed[1] = 2;
						
							//Левый сайз
							if (new Rect(
								widget3_full.left,
								widget3_drag.top,
								widget3_drag.left,
								widget3_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 1;
							else
							//Верхний сайз
							if (new Rect(
								widget3_drag.left, 
								widget3_full.top, 
								widget3_drag.right, 
								widget3_drag.top)
								.contains(touch_x, touch_y))
									was_pressed[2] = 2;
							else
							//Правый сайз
							if (new Rect(
								widget3_drag.right,
								widget3_drag.top,
								widget3_full.right,
								widget3_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 3;
							else
							//Нижний сайз
							if (new Rect(
								widget3_drag.left,
								widget3_drag.bottom,
								widget3_drag.right,
								widget3_full.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 4;
							else
							//Центр
								was_pressed[2] = 0;
							//Меняем background виджета
							widget3_view.setBackgroundResource(R.drawable.widget_frame_resize);
						}
					}
					else
					if (widget4_view != null && widget4_full.contains(touch_x, touch_y))
					{
						//Запоминаем какой виджет нажали
						was_pressed[0] = 4;
						//Виджет поверх всех остальных
						widget4_view.bringToFront();
						//Находимся ли на зоне "Перетащить"
						if (widget4_drag.contains(touch_x, touch_y))
							//Запоминаем нажатие на зону Drag
							was_pressed[1] = 1;
						else
						{
							//Запоминаем нажатие на зону Resize
							was_pressed[1] = 2;
						
							//Левый сайз
							if (new Rect(
								widget4_full.left,
								widget4_drag.top,
								widget4_drag.left,
								widget4_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 1;
							else
							//Верхний сайз
							if (new Rect(
								widget4_drag.left, 
								widget4_full.top, 
								widget4_drag.right, 
								widget4_drag.top)
								.contains(touch_x, touch_y))
									was_pressed[2] = 2;
							else
							//Правый сайз
							if (new Rect(
								widget4_drag.right,
								widget4_drag.top,
								widget4_full.right,
								widget4_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 3;
							else
							//Нижний сайз
							if (new Rect(
								widget4_drag.left,
								widget4_drag.bottom,
								widget4_drag.right,
								widget4_full.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 4;
							else
							//Центр
								was_pressed[2] = 0;
							//Меняем background виджета
							widget4_view.setBackgroundResource(R.drawable.widget_frame_resize);
						}
					}
					else
					if (widget5_view != null && widget5_full.contains(touch_x, touch_y))
					{
						//Запоминаем какой виджет нажали
						was_pressed[0] = 5;
						//Виджет поверх всех остальных
						widget5_view.bringToFront();
						//Находимся ли на зоне "Перетащить"
						if (widget5_drag.contains(touch_x, touch_y))
							//Запоминаем нажатие на зону Drag
							was_pressed[1] = 1;
						else
						{
							//Запоминаем нажатие на зону Resize
							was_pressed[1] = 2;
						
							//Левый сайз
							if (new Rect(
								widget5_full.left,
								widget5_drag.top,
								widget5_drag.left,
								widget5_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 1;
							else
							//Верхний сайз
							if (new Rect(
								widget5_drag.left, 
								widget5_full.top, 
								widget5_drag.right, 
								widget5_drag.top)
								.contains(touch_x, touch_y))
									was_pressed[2] = 2;
							else
							//Правый сайз
							if (new Rect(
								widget5_drag.right,
								widget5_drag.top,
								widget5_full.right,
								widget5_drag.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 3;
							else
							//Нижний сайз
							if (new Rect(
								widget5_drag.left,
								widget5_drag.bottom,
								widget5_drag.right,
								widget5_full.bottom)
								.contains(touch_x, touch_y))
									was_pressed[2] = 4;
							else
							//Центр
								was_pressed[2] = 0;
							//Меняем background виджета
							widget5_view.setBackgroundResource(R.drawable.widget_frame_resize);
						}
					}
				}
				else
				//Если тащим палец по экрану
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					//Текущие координаты на которых находится палец
					int cur_x = (int)event.getX();
					// Every MOVE rebuilds the params from the stored cell values plus the total
					// offset since ACTION_DOWN, not from the previous MOVE. The widgetN arrays
					// stay untouched until the finger is lifted.
					int cur_y = (int)event.getY();

					//Если до этого палец был нажат на Widget1_View
					if (was_pressed[0] == 1)
					{
						//Вычисляем где будет находиться Widget1_View
						AbsoluteLayout.LayoutParams params = null;
						//Если была нажата зона "Перетащить" на Widget
						if (was_pressed[1] == 1)
						{
							// Drag example: a widget at cell (1,2) with 120 px cells, moved +50 px
							// right and 30 px up, is drawn at x 170, y 210.
							params = new AbsoluteLayout.LayoutParams(
								widget1[1] * cell_width,
								widget1[2] * cell_height,
								widget1[3] * cell_width + (cur_x - touch_x),
								widget1[4] * cell_height + (cur_y - touch_y));
							//Новая конфигурация View
							settings_widget_view.updateViewLayout(widget1_view, params);
						}
						//Скалируем размер Widget
						else
						if (was_pressed[1] == 2)
						{	
							//Если был нажат левый сайз
							if (was_pressed[2] == 1)
							{
								// A left resize shrinks the width by exactly what x grows, so the
								// right edge stays put. Example: 240 px wide, moved +40 px, gives
								// width 200 and x + 40.
								params = new AbsoluteLayout.LayoutParams(
									widget1[1] * cell_width - (cur_x - touch_x),
									widget1[2] * cell_height,
									widget1[3] * cell_width + (cur_x - touch_x),
									widget1[4] * cell_height);
							}
							else
							//Был нажат верхний сайз
							if (was_pressed[2] == 2)
							{
								// A top resize keeps the bottom edge put in the same way.
								params = new AbsoluteLayout.LayoutParams(
									widget1[1] * cell_width,
									widget1[2] * cell_height - (cur_y - touch_y),
									widget1[3] * cell_width,
									widget1[4] * cell_height + (cur_y - touch_y));
							}
							else
							//Был нажат правый сайз
							if (was_pressed[2] == 3)
							{
								// A right resize changes the width only.
								params = new AbsoluteLayout.LayoutParams(
									widget1[1] * cell_width + (cur_x - touch_x),
									widget1[2] * cell_height,
									widget1[3] * cell_width,
									widget1[4] * cell_height);
							}
							else
							//Был нажат нижний сайз
							if (was_pressed[2] == 4)
							{
								// A bottom resize changes the height only.
								params = new AbsoluteLayout.LayoutParams(
									widget1[1] * cell_width,
									widget1[2] * cell_height + (cur_y - touch_y),
									widget1[3] * cell_width,
									widget1[4] * cell_height);
							}
							
							//Выполняем только если был нажат сайз
							if (was_pressed[2] != 0)
								//Новая конфигурация View
								settings_widget_view.updateViewLayout(widget1_view, params);
						}
					}
					else
					//До этого палец был нажат на Widget2_View
					if (was_pressed[0] == 2)
					{
						//Вычисляем где будет находиться Widget2_View
						AbsoluteLayout.LayoutParams params = null;
						//Если была нажата зона "Перетащить" на Widget
						if (was_pressed[1] == 1)
						{
							// Same arithmetic as for widget1, on widget2's array and view.
							params = new AbsoluteLayout.LayoutParams(
								widget2[1] * cell_width,
								widget2[2] * cell_height,
								widget2[3] * cell_width + (cur_x - touch_x),
								widget2[4] * cell_height + (cur_y - touch_y));
							//Новая конфигурация View
							settings_widget_view.updateViewLayout(widget2_view, params);
						}
						//Скалируем размер Widget
						else
						if (was_pressed[1] == 2)
						{	
							//Если был нажат левый сайз
							if (was_pressed[2] == 1)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget2[1] * cell_width - (cur_x - touch_x),
									widget2[2] * cell_height,
									widget2[3] * cell_width + (cur_x - touch_x),
									widget2[4] * cell_height);
							}
							else
							//Был нажат верхний сайз
							if (was_pressed[2] == 2)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget2[1] * cell_width,
									widget2[2] * cell_height - (cur_y - touch_y),
									widget2[3] * cell_width,
									widget2[4] * cell_height + (cur_y - touch_y));
							}
							else
							//Был нажат правый сайз
							if (was_pressed[2] == 3)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget2[1] * cell_width + (cur_x - touch_x),
									widget2[2] * cell_height,
									widget2[3] * cell_width,
									widget2[4] * cell_height);
							}
							else
							//Был нажат нижний сайз
							if (was_pressed[2] == 4)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget2[1] * cell_width,
									widget2[2] * cell_height + (cur_y - touch_y),
									widget2[3] * cell_width,
									widget2[4] * cell_height);
							}
							
							//Выполняем только если был нажат сайз
							if (was_pressed[2] != 0)
								//Новая конфигурация View
								settings_widget_view.updateViewLayout(widget2_view, params);
						}
					}
					else
					//До этого палец был нажат на Widget3_View
					if (was_pressed[0] == 3)
					{
						//Вычисляем где будет находиться Widget3_View
						AbsoluteLayout.LayoutParams params = null;
						//Если была нажата зона "Перетащить" на Widget
						if (was_pressed[1] == 1)
						{
							params = new AbsoluteLayout.LayoutParams(
								widget3[1] * cell_width,
								widget3[2] * cell_height,
								widget3[3] * cell_width + (cur_x - touch_x),
								widget3[4] * cell_height + (cur_y - touch_y));
							//Новая конфигурация View
							settings_widget_view.updateViewLayout(widget3_view, params);
						}
						//Скалируем размер Widget
						else
						if (was_pressed[1] == 2)
						{	
							//Если был нажат левый сайз
							if (was_pressed[2] == 1)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget3[1] * cell_width - (cur_x - touch_x),
									widget3[2] * cell_height,
									widget3[3] * cell_width + (cur_x - touch_x),
									widget3[4] * cell_height);
							}
							else
							//Был нажат верхний сайз
							if (was_pressed[2] == 2)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget3[1] * cell_width,
									widget3[2] * cell_height - (cur_y - touch_y),
									widget3[3] * cell_width,
									widget3[4] * cell_height + (cur_y - touch_y));
							}
							else
							//Был нажат правый сайз
							if (was_pressed[2] == 3)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget3[1] * cell_width + (cur_x - touch_x),
									widget3[2] * cell_height,
									widget3[3] * cell_width,
									widget3[4] * cell_height);
							}
							else
							//Был нажат нижний сайз
							if (was_pressed[2] == 4)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget3[1] * cell_width,
									widget3[2] * cell_height + (cur_y - touch_y),
									widget3[3] * cell_width,
									widget3[4] * cell_height);
							}
							
							//Выполняем только если был нажат сайз
							if (was_pressed[2] != 0)
								//Новая конфигурация View
								settings_widget_view.updateViewLayout(widget3_view, params);
						}
					}
					else
					//До этого палец был нажат на Widget4_View
					if (was_pressed[0] == 4)
					{
						//Вычисляем где будет находиться Widget4_View
						AbsoluteLayout.LayoutParams params = null;
						//Если была нажата зона "Перетащить" на Widget
						if (was_pressed[1] == 1)
						{
							params = new AbsoluteLayout.LayoutParams(
								widget4[1] * cell_width,
								widget4[2] * cell_height,
								widget4[3] * cell_width + (cur_x - touch_x),
								widget4[4] * cell_height + (cur_y - touch_y));
							//Новая конфигурация View
							settings_widget_view.updateViewLayout(widget4_view, params);
						}
						//Скалируем размер Widget
						else
						if (was_pressed[1] == 2)
						{	
							//Если был нажат левый сайз
							if (was_pressed[2] == 1)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget4[1] * cell_width - (cur_x - touch_x),
									widget4[2] * cell_height,
									widget4[3] * cell_width + (cur_x - touch_x),
									widget4[4] * cell_height);
							}
							else
							//Был нажат верхний сайз
							if (was_pressed[2] == 2)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget4[1] * cell_width,
									widget4[2] * cell_height - (cur_y - touch_y),
									widget4[3] * cell_width,
									widget4[4] * cell_height + (cur_y - touch_y));
							}
							else
							//Был нажат правый сайз
							if (was_pressed[2] == 3)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget4[1] * cell_width + (cur_x - touch_x),
									widget4[2] * cell_height,
									widget4[3] * cell_width,
									widget4[4] * cell_height);
							}
							else
							//Был нажат нижний сайз
							if (was_pressed[2] == 4)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget4[1] * cell_width,
									widget4[2] * cell_height + (cur_y - touch_y),
									widget4[3] * cell_width,
									widget4[4] * cell_height);
							}
							
							//Выполняем только если был нажат сайз
							if (was_pressed[2] != 0)
								//Новая конфигурация View
								settings_widget_view.updateViewLayout(widget4_view, params);
						}
					}
					else
					//До этого палец был нажат на Widget5_View
					if (was_pressed[0] == 5)
					{
						//Вычисляем где будет находиться Widget5_View
						AbsoluteLayout.LayoutParams params = null;
						//Если была нажата зона "Перетащить" на Widget
						if (was_pressed[1] == 1)
						{
							params = new AbsoluteLayout.LayoutParams(
								widget5[1] * cell_width,
								widget5[2] * cell_height,
								widget5[3] * cell_width + (cur_x - touch_x),
								widget5[4] * cell_height + (cur_y - touch_y));
							//Новая конфигурация View
							settings_widget_view.updateViewLayout(widget5_view, params);
						}
						//Скалируем размер Widget
						else
						if (was_pressed[1] == 2)
						{	
							//Если был нажат левый сайз
							if (was_pressed[2] == 1)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget5[1] * cell_width - (cur_x - touch_x),
									widget5[2] * cell_height,
									widget5[3] * cell_width + (cur_x - touch_x),
									widget5[4] * cell_height);
							}
							else
							//Был нажат верхний сайз
							if (was_pressed[2] == 2)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget5[1] * cell_width,
									widget5[2] * cell_height - (cur_y - touch_y),
									widget5[3] * cell_width,
									widget5[4] * cell_height + (cur_y - touch_y));
							}
							else
							//Был нажат правый сайз
							if (was_pressed[2] == 3)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget5[1] * cell_width + (cur_x - touch_x),
									widget5[2] * cell_height,
									widget5[3] * cell_width,
									widget5[4] * cell_height);
							}
							else
							//Был нажат нижний сайз
							if (was_pressed[2] == 4)
							{
								params = new AbsoluteLayout.LayoutParams(
									widget5[1] * cell_width,
									widget5[2] * cell_height + (cur_y - touch_y),
									widget5[3] * cell_width,
									widget5[4] * cell_height);
							}
							
							//Выполняем только если был нажат сайз
							if (was_pressed[2] != 0)
								//Новая конфигурация View
								settings_widget_view.updateViewLayout(widget5_view, params);
						}
					}
				}
				else
				//Отпустили палец с экрана
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// On release the view's pixel position is rounded to the nearest cell, so
					// moving past half a cell snaps to the next one. Example: left 170 with 120 px
					// cells gives round(1.42) = 1. If the new place is refused, nothing is stored
					// and update_widget puts the view back on its old cells.
					if (was_pressed[0] == 1)
					{
						//Получаем координаты Widget1_View на экране в пикселях и переводим в ячейки
						int x = Math.round((float)widget1_view.getLeft() / cell_width);
						// The last argument of fits_at names this widget, so its own current
						// cells count as free and a small shift onto itself is allowed.
						int y = Math.round((float)widget1_view.getTop() / cell_height);
						//Если перетаскивали за зону Drag
						if (was_pressed[1] == 1)
						{
							//Если пользователь в праве перетащить Widget в это место
							if (fits_at(widget1[1], widget1[2], x, y, 1))
							{
								//Запоминаем новые координаты
								widget1[3] = x;
								// update_widget(1) below reloads widget1 from the preferences. The
								// prefs write is what makes the move stick, not this array
								// assignment.
								widget1[4] = y;
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget1_beginx", widget1[3]);
								editor.putInt("settings_widget1_beginy", widget1[4]);
								// commit() updates the stored values before update_widget(1) reads
								// them back a few lines below.
								editor.commit();
							}
						}
						else
						//Если тащили за сайз
						if (was_pressed[1] == 2)
						{
							//Получаем новые размеры в ячейках
							int w = Math.round((float)widget1_view.getWidth() / cell_width);
							// A size is never stored below one cell. Example: a view squeezed to
							// 50 px with 120 px cells gives round(0.42) = 0, raised to 1. Nothing
							// limits the size while moving, only here.
							if (w < 1) w = 1;
							int h = Math.round((float)widget1_view.getHeight() / cell_height);
							if (h < 1) h = 1;
							
							//Если пользователь в праве увеличить виджет до этих размеров
							if (fits_at(w, h, x, y, 1))
							{
								//Запоминаем новую ширину и высоту
								widget1[1] = w;
								widget1[2] = h;
								//Запоминаем новые координаты если сайз был с верхней и левой стороны
								widget1[3] = x;
								// After a left or top resize the view's origin has moved, so x and
								// y change too. For right or bottom resizes they round back to the
								// old origin.
								widget1[4] = y;
								
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget1_width", widget1[1]);
								editor.putInt("settings_widget1_height", widget1[2]);
								editor.putInt("settings_widget1_beginx", widget1[3]);
								editor.putInt("settings_widget1_beginy", widget1[4]);
								// The background goes back to the normal frame only in the resize
								// branch, because a drag never changed it. It is reset even when
								// the new size is refused.
								editor.commit();
							}
							//Меняем background виджета
							widget1_view.setBackgroundResource(R.drawable.widget_frame);
						}
						//Перенастраиваем Widget и данные настройки
						update_widget(1);
					}
					else
					if (was_pressed[0] == 2)
					{
						//Получаем координаты Widget2_View на экране в пикселях и переводим в ячейки
						int x = Math.round((float)widget2_view.getLeft() / cell_width);
						// Same snapping and checks as for widget1, on slot 2.
						int y = Math.round((float)widget2_view.getTop() / cell_height);
						//Если перетаскивали за зону Drag
						if (was_pressed[1] == 1)
						{
							//Если пользователь в праве перетащить Widget в это место
							if (fits_at(widget2[1], widget2[2], x, y, 2))
							{
								//Запоминаем новые координаты
								widget2[3] = x;
								widget2[4] = y;
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget2_beginx", widget2[3]);
								editor.putInt("settings_widget2_beginy", widget2[4]);
								editor.commit();
							}
						}
						else
						//Если тащили за сайз
						if (was_pressed[1] == 2)
						{
							//Получаем новые размеры в ячейках
							int w = Math.round((float)widget2_view.getWidth() / cell_width);
							if (w < 1) w = 1;
							int h = Math.round((float)widget2_view.getHeight() / cell_height);
							if (h < 1) h = 1;
							
							//Если пользователь в праве увеличить виджет до этих размеров
							if (fits_at(w, h, x, y, 2))
							{
								//Запоминаем новую ширину и высоту
								widget2[1] = w;
								widget2[2] = h;
								//Запоминаем новые координаты если сайз был с верхней и левой стороны
								widget2[3] = x;
								widget2[4] = y;
								
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget2_width", widget2[1]);
								editor.putInt("settings_widget2_height", widget2[2]);
								editor.putInt("settings_widget2_beginx", widget2[3]);
								editor.putInt("settings_widget2_beginy", widget2[4]);
								editor.commit();
							}
							//Меняем background виджета
							widget2_view.setBackgroundResource(R.drawable.widget_frame);
						}
						//Перенастраиваем Widget и данные настройки
						update_widget(2);
					}
					else
					if (was_pressed[0] == 3)
					{
						//Получаем координаты Widget3_View на экране в пикселях и переводим в ячейки
						int x = Math.round((float)widget3_view.getLeft() / cell_width);
						int y = Math.round((float)widget3_view.getTop() / cell_height);
						//Если перетаскивали за зону Drag
						if (was_pressed[1] == 1)
						{
							//Если пользователь в праве перетащить Widget в это место
							if (fits_at(widget3[1], widget3[2], x, y, 3))
							{
								//Запоминаем новые координаты
								widget3[3] = x;
								widget3[4] = y;
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget3_beginx", widget3[3]);
								editor.putInt("settings_widget3_beginy", widget3[4]);
								editor.commit();
							}
						}
						else
						//Если тащили за сайз
						if (was_pressed[1] == 2)
						{
							//Получаем новые размеры в ячейках
							int w = Math.round((float)widget3_view.getWidth() / cell_width);
							if (w < 1) w = 1;
							int h = Math.round((float)widget3_view.getHeight() / cell_height);
							if (h < 1) h = 1;
							
							//Если пользователь в праве увеличить виджет до этих размеров
							if (fits_at(w, h, x, y, 3))
							{
								//Запоминаем новую ширину и высоту
								widget3[1] = w;
								widget3[2] = h;
								//Запоминаем новые координаты если сайз был с верхней и левой стороны
								widget3[3] = x;
								widget3[4] = y;
								
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget3_width", widget3[1]);
								editor.putInt("settings_widget3_height", widget3[2]);
								editor.putInt("settings_widget3_beginx", widget3[3]);
								editor.putInt("settings_widget3_beginy", widget3[4]);
								editor.commit();
							}
							//Меняем background виджета
							widget3_view.setBackgroundResource(R.drawable.widget_frame);
						}
						//Перенастраиваем Widget и данные настройки
						update_widget(3);
					}
					else
					if (was_pressed[0] == 4)
					{
						//Получаем координаты Widget4_View на экране в пикселях и переводим в ячейки
						int x = Math.round((float)widget4_view.getLeft() / cell_width);
						int y = Math.round((float)widget4_view.getTop() / cell_height);
						//Если перетаскивали за зону Drag
						if (was_pressed[1] == 1)
						{
							//Если пользователь в праве перетащить Widget в это место
							if (fits_at(widget4[1], widget4[2], x, y, 4))
							{
								//Запоминаем новые координаты
								widget4[3] = x;
								widget4[4] = y;
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget4_beginx", widget4[3]);
								editor.putInt("settings_widget4_beginy", widget4[4]);
								editor.commit();
							}
						}
						else
						//Если тащили за сайз
						if (was_pressed[1] == 2)
						{
							//Получаем новые размеры в ячейках
							int w = Math.round((float)widget4_view.getWidth() / cell_width);
							if (w < 1) w = 1;
							int h = Math.round((float)widget4_view.getHeight() / cell_height);
							if (h < 1) h = 1;
							
							//Если пользователь в праве увеличить виджет до этих размеров
							if (fits_at(w, h, x, y, 4))
							{
								//Запоминаем новую ширину и высоту
								widget4[1] = w;
								widget4[2] = h;
								//Запоминаем новые координаты если сайз был с верхней и левой стороны
								widget4[3] = x;
								widget4[4] = y;
								
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget4_width", widget4[1]);
								editor.putInt("settings_widget4_height", widget4[2]);
								editor.putInt("settings_widget4_beginx", widget4[3]);
								editor.putInt("settings_widget4_beginy", widget4[4]);
								editor.commit();
							}
							//Меняем background виджета
							widget4_view.setBackgroundResource(R.drawable.widget_frame);
						}
						//Перенастраиваем Widget и данные настройки
						update_widget(4);
					}
					else
					if (was_pressed[0] == 5)
					{
						//Получаем координаты Widget5_View на экране в пикселях и переводим в ячейки
						int x = Math.round((float)widget5_view.getLeft() / cell_width);
						int y = Math.round((float)widget5_view.getTop() / cell_height);
						//Если перетаскивали за зону Drag
						if (was_pressed[1] == 1)
						{
							//Если пользователь в праве перетащить Widget в это место
							if (fits_at(widget5[1], widget5[2], x, y, 5))
							{
								//Запоминаем новые координаты
								widget5[3] = x;
								widget5[4] = y;
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget5_beginx", widget5[3]);
								editor.putInt("settings_widget5_beginy", widget5[4]);
								editor.commit();
							}
						}
						else
						//Если тащили за сайз
						if (was_pressed[1] == 2)
						{
							//Получаем новые размеры в ячейках
							int w = Math.round((float)widget5_view.getWidth() / cell_width);
							if (w < 1) w = 1;
							int h = Math.round((float)widget5_view.getHeight() / cell_height);
							if (h < 1) h = 1;
							
							//Если пользователь в праве увеличить виджет до этих размеров
							if (fits_at(w, h, x, y, 5))
							{
								//Запоминаем новую ширину и высоту
								widget5[1] = w;
								widget5[2] = h;
								//Запоминаем новые координаты если сайз был с верхней и левой стороны
								widget5[3] = x;
								widget5[4] = y;
								
								//Сохраняем настройки
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("settings_widget5_width", widget5[1]);
								editor.putInt("settings_widget5_height", widget5[2]);
								editor.putInt("settings_widget5_beginx", widget5[3]);
								editor.putInt("settings_widget5_beginy", widget5[4]);
								editor.commit();
							}
							//Меняем background виджета
							widget5_view.setBackgroundResource(R.drawable.widget_frame);
						}
						//Перенастраиваем Widget и данные настройки
						update_widget(5);
					}

					
					// Clearing the state means later MOVE or UP events without a new ACTION_DOWN
					// on a widget are ignored.
					was_pressed[0] = 0;
					was_pressed[1] = 0;
					was_pressed[2] = 0;
				}
				// Consuming every event, ACTION_DOWN included, is what keeps the MOVE and UP
				// events coming to this listener.
				return true;
			}
		});
		
		// update_widget reads the provider info through awm, so the manager is set before
		// update_widget(0) at the end of onCreate.
		awm = AppWidgetManager.getInstance(this);
		// Ids allocated in select_widget and released on cancel or deletion all go through this
		// host.
		awh = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		
		//Перенастраиваем View по количеству ячеек
		configure_widget_view();
		//Подгружаем все виджеты
		update_widget(0);
	}
	
	/**
	 * Back is consumed and finishes the activity. Other keys go on as usual.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// Acting only on release makes one press of Back finish once, although its ACTION_DOWN
		// also arrives here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (action == KeyEvent.ACTION_UP))
			finish();
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	

	//Результат выбора виджета
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flow runs pick, then the optional configure step, then add_widget. Only RESULT_OK
		// results continue it.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK_APPWIDGET) {
				configure_widget(data);
			} else if (requestCode == REQUEST_CREATE_APPWIDGET) {
				add_widget(data);
			}
		} else if (resultCode == RESULT_CANCELED && data != null) {
			int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			if (id != -1) {
				awh.deleteAppWidgetId(id);
			}
		}
	}

	//Конфигурация виджета
	private void configure_widget(Intent data) {
		// A missing id reads -1.
		int id = data.getExtras().getInt(
			AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo awi = awm.getAppWidgetInfo(id);
		// configure is the provider's optional setup activity. Its result comes back under
		// REQUEST_CREATE_APPWIDGET and then goes to add_widget.
		if (awi.configure != null) {
			Intent intent = new Intent(
				AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(awi.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
		} else {
			// With no setup activity the picker's intent already holds EXTRA_APPWIDGET_ID, so it
			// is placed at once.
			add_widget(data);
		}
	}
	
	//Перенастраиваем View по количеству ячеек
	void configure_widget_view() {
		//Количество колонок не зависит от настроек
		int real_columns = dimension_screen_width / cell_width;
		
		//Количество занимаемых dp под другие анклавы
		int dp = 0;
		// Each enabled panel reserves a fixed number of dp above the grid. The defaults here must
		// match the defaults used wherever these flags are set. With untouched settings only
		// notification and time_date count, giving 198 dp.
		if (pref.getBoolean("settings_notification",  true)) dp += 100;
		if (pref.getBoolean("settings_battery",  false)) dp += 28;
		if (pref.getBoolean("settings_time_date",  true)) dp += 98;
		if (pref.getBoolean("settings_info",  false)) dp += 35;
		if (pref.getBoolean("settings_label",  false)) dp += 59;
		if (pref.getBoolean("settings_calendar",  false)) dp += 25;
		
		// Rows divide the height left after the enabled panels by 100 dp, while cells are drawn
		// cell_height (80 dp) tall. Example at density 2.0 on a 1280 px screen with default
		// panels: 198 dp becomes 396 px, and (1280 - 396) / 200 gives 4 rows.
		int real_rows = (dimension_screen_height - Math.round(dp * dimension_scale)) / Math.round(100 * dimension_scale);
		
		//Получаем сохраненные значения rows
		int saved_rows = pref.getInt("settings_widget_row", 0);
		
		//Находим максимальные значения rows в зависимости от положения и высоты виджетов
		int need_rows = Math.max(
			pref.getInt("settings_widget1_height", 0) + pref.getInt("settings_widget1_beginy", 0),
			Math.max(
				pref.getInt("settings_widget2_height", 0) + pref.getInt("settings_widget2_beginy", 0),
				Math.max(
					pref.getInt("settings_widget3_height", 0) + pref.getInt("settings_widget3_beginy", 0),
					Math.max(
						pref.getInt("settings_widget4_height", 0) + pref.getInt("settings_widget4_beginy", 0),
						pref.getInt("settings_widget5_height", 0) + pref.getInt("settings_widget5_beginy", 0)))));
		
		// Widgets are wiped only when the row count has dropped below the saved one and some
		// widget's bottom edge (beginy + height) lies below the new grid. Missing keys read 0, so
		// empty slots never raise need_rows. Example: saved 5 rows, now 4, a widget at beginy 3
		// with height 2 needs 5 rows, so everything is deleted. delete_widget runs here while
		// columns and rows still hold their previous values.
		if (saved_rows > real_rows && real_rows < need_rows)
			//Сносим виджеты чтоб освободить место для rows
			delete_widget();
		
		//Присваем классу
		columns = real_columns;
		// The column count is set by the screen width alone.
		rows = real_rows;
		
		//Сохраняем настройки
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("settings_widget_column", columns);
		ed.putInt("settings_widget_row", rows);
		// The saved row count is what the next call compares against as saved_rows.
		ed.commit();
		
		//Выводим количество ячеек
		TextView settings_widget_cell_text = (TextView) findViewById(R.id.settings_widget_cell_text);
		// Shown as, for example, "4 x 4".
		settings_widget_cell_text.setText(String.valueOf(columns) + " x " + String.valueOf(rows));
		
		//Параметры линейного лейаута
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(columns * cell_width, rows * cell_height);
		//Обозначаем расположение по центру
		param.gravity = Gravity.CENTER_HORIZONTAL;
		// The layout is sized to exactly columns * cell_width by rows * cell_height, so touch
		// coordinates and cell rectangles share one origin. The params type has to match the
		// parent layout.
		settings_widget_view.setLayoutParams(param);
		settings_widget_view.setBackgroundResource(R.drawable.widget_view_frame);
	}
	
	//Добавляет все виджеты на layout
	void update_widget(int num) {
		// Ids are re-read on every call, even when only one slot is refreshed, so widget_count at
		// the end always follows the preferences. An id of -1 marks an empty slot. num 0 refreshes
		// all slots and 1 to 5 refresh one.
		widget1[0] = pref.getInt("settings_widget1_id", -1);
		widget2[0] = pref.getInt("settings_widget2_id", -1);
		widget3[0] = pref.getInt("settings_widget3_id", -1);
		widget4[0] = pref.getInt("settings_widget4_id", -1);
		widget5[0] = pref.getInt("settings_widget5_id", -1);
		
		//Добавляем Widget1
		if (widget1[0] != -1 && (num == 0 || num  == 1))
		{
			//Выборка данных из настроек
			widget1[1] = pref.getInt("settings_widget1_width", 0);
			// Missing size keys read 0, which gives a 0 x 0 frame. add_widget always writes all
			// five keys together.
			widget1[2] = pref.getInt("settings_widget1_height", 0);
			widget1[3] = pref.getInt("settings_widget1_beginx", 0);
			// The full and drag rectangles below are rebuilt from the stored cells, not from where
			// the view is drawn. Example with 120 px cells and a 2 x 1 widget at (1,0): full is
			// 120,0,360,120 and drag is 160,40,320,80.
			widget1[4] = pref.getInt("settings_widget1_beginy", 0);
			
			//Если View рисуем впервые
			if (widget1_view == null)
			{
				//Создаем View
				widget1_view = new ImageView(this); 
				//Создаем параметры
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					widget1[1] * cell_width,
					widget1[2] * cell_height,
					widget1[3] * cell_width,
					widget1[4] * cell_height);
				//Присваиваем параметры
				widget1_view.setLayoutParams(params);
				// The grid shows an ImageView carrying the provider's icon, not the widget's own
				// content.
				widget1_view.setBackgroundResource(R.drawable.widget_frame);
				//Попытаемся получить иконку
				try {
					// awi.icon is a resource id inside the provider's package, so it is resolved
					// through that package's Resources. Any failure, such as an id no longer bound
					// or a missing package, just leaves the frame without an icon.
					AppWidgetProviderInfo awi = awm.getAppWidgetInfo(widget1[0]);
					PackageManager pm = getPackageManager();
					Resources r = pm.getResourcesForApplication(awi.provider.getPackageName());
					widget1_view.setImageDrawable(r.getDrawable(awi.icon));
					// CENTER_INSIDE fits the icon within the frame without enlarging it.
					widget1_view.setScaleType(ScaleType.CENTER_INSIDE);
				} catch(Exception ex) {}
				//Присоединяем к главному View
				settings_widget_view.addView(widget1_view);
			}
			else
			{
				//Конфигурация View
				AbsoluteLayout.LayoutParams params = 
					new AbsoluteLayout.LayoutParams(
						widget1[1] * cell_width,
						widget1[2] * cell_height,
						widget1[3] * cell_width,
						widget1[4] * cell_height);
				
				//Новая конфигурация View
				settings_widget_view.updateViewLayout(widget1_view, params);
			}
			
			//Определяем полные границы Widget
			widget1_full = new Rect(
				widget1[3] * cell_width,
				widget1[4] * cell_height,
				widget1[3] * cell_width + widget1[1] * cell_width,
				widget1[4] * cell_height + widget1[2] * cell_height);
			//Определяем границы переноса Widget
			widget1_drag = new Rect(
				widget1[3] * cell_width + cell_width / 3,
				widget1[4] * cell_height + cell_height / 3,
				widget1[3] * cell_width + widget1[1] * cell_width - cell_width / 3,
				widget1[4] * cell_height + widget1[2] * cell_height - cell_height / 3);
		}
		
		//Добавляем Widget2
		if (widget2[0] != -1 && (num == 0 || num  == 2))
		{
			//Выборка данных из настроек
			widget2[1] = pref.getInt("settings_widget2_width", 0);
			// Same loading and layout as for widget1, on slot 2.
			widget2[2] = pref.getInt("settings_widget2_height", 0);
			widget2[3] = pref.getInt("settings_widget2_beginx", 0);
			widget2[4] = pref.getInt("settings_widget2_beginy", 0);
			
			//Если View рисуем впервые
			if (widget2_view == null)
			{
				//Создаем View
				widget2_view = new ImageView(this); 
				//Создаем параметры
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					widget2[1] * cell_width,
					widget2[2] * cell_height,
					widget2[3] * cell_width,
					widget2[4] * cell_height);
				//Присваиваем параметры
				widget2_view.setLayoutParams(params);
				widget2_view.setBackgroundResource(R.drawable.widget_frame);
				//Попытаемся получить иконку
				try {
					AppWidgetProviderInfo awi = awm.getAppWidgetInfo(widget2[0]);
					PackageManager pm = getPackageManager();
					Resources r = pm.getResourcesForApplication(awi.provider.getPackageName());
					widget2_view.setImageDrawable(r.getDrawable(awi.icon));
					widget2_view.setScaleType(ScaleType.CENTER_INSIDE);
				} catch(Exception ex) {}
				//Присоединяем к главному View
				settings_widget_view.addView(widget2_view);
			}
			else
			{
				//Конфигурация View
				AbsoluteLayout.LayoutParams params = 
					new AbsoluteLayout.LayoutParams(
						widget2[1] * cell_width,
						widget2[2] * cell_height,
						widget2[3] * cell_width,
						widget2[4] * cell_height);
				
				//Новая конфигурация View
				settings_widget_view.updateViewLayout(widget2_view, params);
			}
			
			//Определяем полные границы Widget
			widget2_full = new Rect(
				widget2[3] * cell_width,
				widget2[4] * cell_height,
				widget2[3] * cell_width + widget2[1] * cell_width,
				widget2[4] * cell_height + widget2[2] * cell_height);
			//Определяем границы переноса Widget
			widget2_drag = new Rect(
				widget2[3] * cell_width + cell_width / 3,
				widget2[4] * cell_height + cell_height / 3,
				widget2[3] * cell_width + widget2[1] * cell_width - cell_width / 3,
				widget2[4] * cell_height + widget2[2] * cell_height - cell_height / 3);
		}
		
		//Добавляем Widget3
		if (widget3[0] != -1 && (num == 0 || num  == 3))
		{
			//Выборка данных из настроек
			widget3[1] = pref.getInt("settings_widget3_width", 0);
			widget3[2] = pref.getInt("settings_widget3_height", 0);
			widget3[3] = pref.getInt("settings_widget3_beginx", 0);
			widget3[4] = pref.getInt("settings_widget3_beginy", 0);
			
			//Если View рисуем впервые
			if (widget3_view == null)
			{
				//Создаем View
				widget3_view = new ImageView(this); 
				//Создаем параметры
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					widget3[1] * cell_width,
					widget3[2] * cell_height,
					widget3[3] * cell_width,
					widget3[4] * cell_height);
				//Присваиваем параметры
				widget3_view.setLayoutParams(params);
				widget3_view.setBackgroundResource(R.drawable.widget_frame);
				//Попытаемся получить иконку
				try {
					AppWidgetProviderInfo awi = awm.getAppWidgetInfo(widget3[0]);
					PackageManager pm = getPackageManager();
					Resources r = pm.getResourcesForApplication(awi.provider.getPackageName());
					widget3_view.setImageDrawable(r.getDrawable(awi.icon));
					widget3_view.setScaleType(ScaleType.CENTER_INSIDE);
				} catch(Exception ex) {}
				//Присоединяем к главному View
				settings_widget_view.addView(widget3_view);
			}
			else
			{
				//Конфигурация View
				AbsoluteLayout.LayoutParams params = 
					new AbsoluteLayout.LayoutParams(
						widget3[1] * cell_width,
						widget3[2] * cell_height,
						widget3[3] * cell_width,
						widget3[4] * cell_height);
				
				//Новая конфигурация View
				settings_widget_view.updateViewLayout(widget3_view, params);
			}
			
			//Определяем полные границы Widget
			widget3_full = new Rect(
				widget3[3] * cell_width,
				widget3[4] * cell_height,
				widget3[3] * cell_width + widget3[1] * cell_width,
				widget3[4] * cell_height + widget3[2] * cell_height);
			//Определяем границы переноса Widget
			widget3_drag = new Rect(
				widget3[3] * cell_width + cell_width / 3,
				widget3[4] * cell_height + cell_height / 3,
				widget3[3] * cell_width + widget3[1] * cell_width - cell_width / 3,
				widget3[4] * cell_height + widget3[2] * cell_height - cell_height / 3);
		}
		
		//Добавляем Widget4
		if (widget4[0] != -1 && (num == 0 || num  == 4))
		{
			//Выборка данных из настроек
			widget4[1] = pref.getInt("settings_widget4_width", 0);
			widget4[2] = pref.getInt("settings_widget4_height", 0);
			widget4[3] = pref.getInt("settings_widget4_beginx", 0);
			widget4[4] = pref.getInt("settings_widget4_beginy", 0);
			
			//Если View рисуем впервые
			if (widget4_view == null)
			{
				//Создаем View
				widget4_view = new ImageView(this); 
				//Создаем параметры
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					widget4[1] * cell_width,
					widget4[2] * cell_height,
					widget4[3] * cell_width,
					widget4[4] * cell_height);
				//Присваиваем параметры
				widget4_view.setLayoutParams(params);
				widget4_view.setBackgroundResource(R.drawable.widget_frame);
				//Попытаемся получить иконку
				try {
					AppWidgetProviderInfo awi = awm.getAppWidgetInfo(widget4[0]);
					PackageManager pm = getPackageManager();
					Resources r = pm.getResourcesForApplication(awi.provider.getPackageName());
					widget4_view.setImageDrawable(r.getDrawable(awi.icon));
					widget4_view.setScaleType(ScaleType.CENTER_INSIDE);
				} catch(Exception ex) {}
				//Присоединяем к главному View
				settings_widget_view.addView(widget4_view);
			}
			else
			{
				//Конфигурация View
				AbsoluteLayout.LayoutParams params = 
					new AbsoluteLayout.LayoutParams(
						widget4[1] * cell_width,
						widget4[2] * cell_height,
						widget4[3] * cell_width,
						widget4[4] * cell_height);
				
				//Новая конфигурация View
				settings_widget_view.updateViewLayout(widget4_view, params);
			}
			
			//Определяем полные границы Widget
			widget4_full = new Rect(
				widget4[3] * cell_width,
				widget4[4] * cell_height,
				widget4[3] * cell_width + widget4[1] * cell_width,
				widget4[4] * cell_height + widget4[2] * cell_height);
			//Определяем границы переноса Widget
			widget4_drag = new Rect(
				widget4[3] * cell_width + cell_width / 3,
				widget4[4] * cell_height + cell_height / 3,
				widget4[3] * cell_width + widget4[1] * cell_width - cell_width / 3,
				widget4[4] * cell_height + widget4[2] * cell_height - cell_height / 3);
		}
		
		//Добавляем Widget5
		if (widget5[0] != -1 && (num == 0 || num  == 5))
		{
			//Выборка данных из настроек
			widget5[1] = pref.getInt("settings_widget5_width", 0);
			widget5[2] = pref.getInt("settings_widget5_height", 0);
			widget5[3] = pref.getInt("settings_widget5_beginx", 0);
			widget5[4] = pref.getInt("settings_widget5_beginy", 0);
			
			//Если View рисуем впервые
			if (widget5_view == null)
			{
				//Создаем View
				widget5_view = new ImageView(this); 
				//Создаем параметры
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					widget5[1] * cell_width,
					widget5[2] * cell_height,
					widget5[3] * cell_width,
					widget5[4] * cell_height);
				//Присваиваем параметры
				widget5_view.setLayoutParams(params);
				widget5_view.setBackgroundResource(R.drawable.widget_frame);
				//Попытаемся получить иконку
				try {
					AppWidgetProviderInfo awi = awm.getAppWidgetInfo(widget5[0]);
					PackageManager pm = getPackageManager();
					Resources r = pm.getResourcesForApplication(awi.provider.getPackageName());
					widget5_view.setImageDrawable(r.getDrawable(awi.icon));
					widget5_view.setScaleType(ScaleType.CENTER_INSIDE);
				} catch(Exception ex) {}
				//Присоединяем к главному View
				settings_widget_view.addView(widget5_view);
			}
			else
			{
				//Конфигурация View
				AbsoluteLayout.LayoutParams params = 
					new AbsoluteLayout.LayoutParams(
						widget5[1] * cell_width,
						widget5[2] * cell_height,
						widget5[3] * cell_width,
						widget5[4] * cell_height);
				
				//Новая конфигурация View
				settings_widget_view.updateViewLayout(widget5_view, params);
			}
			
			//Определяем полные границы Widget
			widget5_full = new Rect(
				widget5[3] * cell_width,
				widget5[4] * cell_height,
				widget5[3] * cell_width + widget5[1] * cell_width,
				widget5[4] * cell_height + widget5[2] * cell_height);
			//Определяем границы переноса Widget
			widget5_drag = new Rect(
				widget5[3] * cell_width + cell_width / 3,
				widget5[4] * cell_height + cell_height / 3,
				widget5[3] * cell_width + widget5[1] * cell_width - cell_width / 3,
				widget5[4] * cell_height + widget5[2] * cell_height - cell_height / 3);
		}
		
		//Определяем количество виджетов
		widget_count = 0;
		// widget_count ends as the highest occupied slot number, not the number of filled slots.
		// With only slot 3 filled it is 3. add_widget fills slot widget_count + 1, so slots are
		// used in order and a gap below the highest one is never refilled.
		if (widget1[0] != -1) widget_count = 1;
		if (widget2[0] != -1) widget_count = 2;
		if (widget3[0] != -1) widget_count = 3;
		if (widget4[0] != -1) widget_count = 4;
		if (widget5[0] != -1) widget_count = 5;
	}
	
	//Запускает выбор виджета
	void select_widget() {
		// The id is allocated before the picker opens. It is released in onActivityResult on
		// cancel, or in add_widget when the widget does not fit.
		int id = awh.allocateAppWidgetId();
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Empty EXTRA_CUSTOM_INFO and EXTRA_CUSTOM_EXTRAS lists add no custom entries to the
		// picker.
		add_empty_data(i);
		startActivityForResult(i, REQUEST_PICK_APPWIDGET);
	}
	
	void add_empty_data(Intent i) {
		ArrayList<AppWidgetProviderInfo> custom_info = new ArrayList<AppWidgetProviderInfo>();
		i.putParcelableArrayListExtra(
			AppWidgetManager.EXTRA_CUSTOM_INFO, custom_info);
		ArrayList<Bundle> custom_extras = new ArrayList<Bundle>();
		i.putParcelableArrayListExtra(
			AppWidgetManager.EXTRA_CUSTOM_EXTRAS, custom_extras);
	}
	
	//Добавляем виджет
	public void add_widget(Intent data) {
		// data must carry EXTRA_APPWIDGET_ID. It arrives either from the picker directly or from
		// the provider's configure activity.
		Bundle extras = data.getExtras();
		
		//Добавляем на первое место
		if (widget_count == 0)
		{
			//Получаем id виджета
			int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			//Получаем данные виджета
			AppWidgetProviderInfo awi = awm.getAppWidgetInfo(id);
			//Определяем размер виджета в ячейках
			int w = (awi.minWidth + cell_width) / cell_width;
			// (min + cell) / cell is floor(min / cell) + 1, so a widget always gets at least one
			// cell, plus an extra one even when min is an exact multiple. Example with 120 px
			// cells: minWidth 250 gives 3, and minWidth 240 also gives 3.
			int h = (awi.minHeight + cell_height) / cell_height;
			
			//Определяем координаты первой попавшей свободной ячейке чтобы уместился виджет
			int[] cell = find_free_cells(w, h);
			
			//Если координаты не нашлись
			if (cell[0] == -1)
			{
				//Удаляем запущенный виджет
				awh.deleteAppWidgetId(id);
				//Выводим ошибку
				Toast.makeText(this, getString(R.string.settings_widget_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//Присваиваем данные виджету
				widget1[0] = id;
				// The slot is chosen from widget_count, the one after the highest occupied slot.
				widget1[1] = w;
				widget1[2] = h;
				widget1[3] = cell[0];
				widget1[4] = cell[1];
				
				//Сохраняем
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("settings_widget1_id", widget1[0]);
				editor.putInt("settings_widget1_width", widget1[1]);
				editor.putInt("settings_widget1_height", widget1[2]);
				editor.putInt("settings_widget1_beginx", widget1[3]);
				editor.putInt("settings_widget1_beginy", widget1[4]);
				// All five keys are committed together before update_widget(1) reads them back.
				editor.commit();
				
				//Добавляем на экран
				update_widget(1);
			}
		}
		else
		if (widget_count == 1)
		{
			//Получаем id виджета
			int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			//Получаем данные вмджета
			AppWidgetProviderInfo appWidgetInfo = awm.getAppWidgetInfo(id);
			//Определяем размер виджета в ячейках
			int w = (appWidgetInfo.minWidth + cell_width) / cell_width;
			int h = (appWidgetInfo.minHeight + cell_height) / cell_height;
			
			//Определяем координаты первой попавшей свободной ячейке чтобы уместился виджет
			int[] cell = find_free_cells(w, h);
			
			//Если координаты не нашлись
			if (cell[0] == -1)
			{
				//Удаляем запущенный виджет
				awh.deleteAppWidgetId(id);
				//Выводим ошибку
				Toast.makeText(this, getString(R.string.settings_widget_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//Присваиваем данные виджету
				widget2[0] = id;
				widget2[1] = w;
				widget2[2] = h;
				widget2[3] = cell[0];
				widget2[4] = cell[1];
				
				//Сохраняем
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("settings_widget2_id", widget2[0]);
				editor.putInt("settings_widget2_width", widget2[1]);
				editor.putInt("settings_widget2_height", widget2[2]);
				editor.putInt("settings_widget2_beginx", widget2[3]);
				editor.putInt("settings_widget2_beginy", widget2[4]);
				editor.commit();
				
				//Добавляем на экран
				update_widget(2);
			}
		}
		else
		if (widget_count == 2)
		{
			//Получаем id виджета
			int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			//Получаем данные вмджета
			AppWidgetProviderInfo appWidgetInfo = awm.getAppWidgetInfo(id);
			//Определяем размер виджета в ячейках
			int w = (appWidgetInfo.minWidth + cell_width) / cell_width;
			int h = (appWidgetInfo.minHeight + cell_height) / cell_height;
			
			//Определяем координаты первой попавшей свободной ячейке чтобы уместился виджет
			int[] cell = find_free_cells(w, h);
			
			//Если координаты не нашлись
			if (cell[0] == -1)
			{
				//Удаляем запущенный виджет
				awh.deleteAppWidgetId(id);
				//Выводим ошибку
				Toast.makeText(this, getString(R.string.settings_widget_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//Присваиваем данные виджету
				widget3[0] = id;
				widget3[1] = w;
				widget3[2] = h;
				widget3[3] = cell[0];
				widget3[4] = cell[1];
				
				//Сохраняем
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("settings_widget3_id", widget3[0]);
				editor.putInt("settings_widget3_width", widget3[1]);
				editor.putInt("settings_widget3_height", widget3[2]);
				editor.putInt("settings_widget3_beginx", widget3[3]);
				editor.putInt("settings_widget3_beginy", widget3[4]);
				editor.commit();
				
				//Добавляем на экран
				update_widget(3);
			}
		}
		else
		if (widget_count == 3)
		{
			//Получаем id виджета
			int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			//Получаем данные вмджета
			AppWidgetProviderInfo appWidgetInfo = awm.getAppWidgetInfo(id);
			//Определяем размер виджета в ячейках
			int w = (appWidgetInfo.minWidth + cell_width) / cell_width;
			int h = (appWidgetInfo.minHeight + cell_height) / cell_height;
			
			//Определяем координаты первой попавшей свободной ячейке чтобы уместился виджет
			int[] cell = find_free_cells(w, h);
			
			//Если координаты не нашлись
			if (cell[0] == -1)
			{
				//Удаляем запущенный виджет
				awh.deleteAppWidgetId(id);
				//Выводим ошибку
				Toast.makeText(this, getString(R.string.settings_widget_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//Присваиваем данные виджету
				widget4[0] = id;
				widget4[1] = w;
				widget4[2] = h;
				widget4[3] = cell[0];
				widget4[4] = cell[1];
				
				//Сохраняем
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("settings_widget4_id", widget4[0]);
				editor.putInt("settings_widget4_width", widget4[1]);
				editor.putInt("settings_widget4_height", widget4[2]);
				editor.putInt("settings_widget4_beginx", widget4[3]);
				editor.putInt("settings_widget4_beginy", widget4[4]);
				editor.commit();
				
				//Добавляем на экран
				update_widget(4);
			}
		}
		else
		if (widget_count == 4)
		{
			//Получаем id виджета
			int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			//Получаем данные вмджета
			AppWidgetProviderInfo appWidgetInfo = awm.getAppWidgetInfo(id);
			//Определяем размер виджета в ячейках
			int w = (appWidgetInfo.minWidth + cell_width) / cell_width;
			int h = (appWidgetInfo.minHeight + cell_height) / cell_height;
			
			//Определяем координаты первой попавшей свободной ячейке чтобы уместился виджет
			int[] cell = find_free_cells(w, h);
			
			//Если координаты не нашлись
			if (cell[0] == -1)
			{
				//Удаляем запущенный виджет
				awh.deleteAppWidgetId(id);
				//Выводим ошибку
				Toast.makeText(this, getString(R.string.settings_widget_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				//Присваиваем данные виджету
				widget5[0] = id;
				widget5[1] = w;
				widget5[2] = h;
				widget5[3] = cell[0];
				widget5[4] = cell[1];
				
				//Сохраняем
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("settings_widget5_id", widget5[0]);
				editor.putInt("settings_widget5_width", widget5[1]);
				editor.putInt("settings_widget5_height", widget5[2]);
				editor.putInt("settings_widget5_beginx", widget5[3]);
				editor.putInt("settings_widget5_beginy", widget5[4]);
				editor.commit();
				
				//Добавляем на экран
				update_widget(5);
			}
		}
	}
	
	//Удаляет все виджеты
	public void delete_widget() {
		// delete_widget clears all five slots: the stored keys in one commit, the bound ids, and
		// the views. It then reloads the slots and deletes the host.
		SharedPreferences.Editor editor = pref.edit();
		//Удаляем все данные из памяти
		editor.remove("settings_widget1_id");
		editor.remove("settings_widget1_beginx");
		editor.remove("settings_widget1_beginy");
		editor.remove("settings_widget1_width");
		editor.remove("settings_widget1_height");
		
		editor.remove("settings_widget2_id");
		editor.remove("settings_widget2_beginx");
		editor.remove("settings_widget2_beginy");
		editor.remove("settings_widget2_width");
		editor.remove("settings_widget2_height");
		
		editor.remove("settings_widget3_id");
		editor.remove("settings_widget3_beginx");
		editor.remove("settings_widget3_beginy");
		editor.remove("settings_widget3_width");
		editor.remove("settings_widget3_height");
		
		editor.remove("settings_widget4_id");
		editor.remove("settings_widget4_beginx");
		editor.remove("settings_widget4_beginy");
		editor.remove("settings_widget4_width");
		editor.remove("settings_widget4_height");
		
		editor.remove("settings_widget5_id");
		editor.remove("settings_widget5_beginx");
		editor.remove("settings_widget5_beginy");
		editor.remove("settings_widget5_width");
		editor.remove("settings_widget5_height");
		editor.commit();
		
		//Удаляем виджеты
		try {awh.deleteAppWidgetId(widget1[0]);} catch(Exception ex) {}
		// The ids are released before update_widget(0) below overwrites the arrays with -1 from
		// the cleared preferences. Each call has its own try, so one failing id, such as -1 from
		// an empty slot, does not stop the rest.
		try {awh.deleteAppWidgetId(widget2[0]);} catch(Exception ex) {}
		try {awh.deleteAppWidgetId(widget3[0]);} catch(Exception ex) {}
		try {awh.deleteAppWidgetId(widget4[0]);} catch(Exception ex) {}
		try {awh.deleteAppWidgetId(widget5[0]);} catch(Exception ex) {}
		
		//Удаляем View
		if (widget1_view != null) settings_widget_view.removeView(widget1_view);
		if (widget2_view != null) settings_widget_view.removeView(widget2_view);
		if (widget3_view != null) settings_widget_view.removeView(widget3_view);
		if (widget4_view != null) settings_widget_view.removeView(widget4_view);
		if (widget5_view != null) settings_widget_view.removeView(widget5_view);
		// Null views make the next update_widget create fresh ones, and make the touch handler
		// skip these slots.
		widget1_view = widget2_view = widget3_view = widget4_view = widget5_view = null;
		//Количество виджетов
		widget_count = 0;
		
		//Подгружаем данные
		update_widget(0);
		
		//Удаляем хост виджетов
		awh.deleteHost();
	}
	
	//Возвращает координаты свободных ячеек для виджета с заданными параметрами
	int[] find_free_cells(int w, int h) {
		// Cells are scanned row by row from the top-left, and the first origin whose whole w by h
		// block is free wins. Passing 0 to cell_is_free counts every widget as occupied. Example:
		// on a 4 x 4 grid with a 2 x 1 widget at (0,0), a new 2 x 1 widget lands at (2,0). {-1,
		// -1} means nothing fits, for instance w greater than columns.
		for (int y = 0; y < rows; y++)
		for (int x = 0; x < columns; x++)
		if (cell_is_free(x, y, 0))
		{
			boolean free = true;
			for (int yy = 0; yy < h; yy++)
			for (int xx = 0; xx < w; xx++)
				free = free & cell_is_free(x + xx, y + yy, 0);
			if (free) return new int[]{x, y};
		}
		return new int[]{ -1, -1};
	}
	
	//Проверяет можно ли перетащить виджет в заданную позицию
	boolean fits_at(int w, int h, int x, int y, int current_widget) {
		// Every cell of the w by h block at (x,y) must be free. Cells off the grid count as taken,
		// so negative or overflowing positions are refused. With w or h at 0 the loops never run
		// and the answer is true.
		boolean free = true;
		for (int yy = y; yy < h + y; yy++)
		for (int xx = x; xx < w + x; xx++)
			free = free & cell_is_free(xx, yy, current_widget);
		return free;
	}
	
	//Проверяет свободна ли ячейка
	boolean cell_is_free(int x, int y, int current_widget) {
		//Если x или y находятся за экраном
		if (x < 0 || x >= columns || y < 0 || y >= rows) return false;
		//Если любой из виджетов не равен -1 (то есть существует) и x или y находятся поверх виджета
		if (
			(widget1[0] != -1 && //Если существует
			(current_widget != 1) && //Если не перетаскиваем это view
			(//Если находимся на поверхности
				(x >= widget1[3] && x < widget1[3] + widget1[1]) && 
				(y >= widget1[4] && y < widget1[4] + widget1[2])))
		||	(widget2[0] != -1 && 
			(current_widget != 2) &&
			(
				(x >= widget2[3] && x < widget2[3] + widget2[1]) && 
				(y >= widget2[4] && y < widget2[4] + widget2[2])))
		||	(widget3[0] != -1 && 
			(current_widget != 3) &&
			(
				(x >= widget3[3] && x < widget3[3] + widget3[1]) && 
				(y >= widget3[4] && y < widget3[4] + widget3[2])))
		||	(widget4[0] != -1 && 
			(current_widget != 4) &&
			(
				(x >= widget4[3] && x < widget4[3] + widget4[1]) && 
				(y >= widget4[4] && y < widget4[4] + widget4[2])))
		||	(widget5[0] != -1 && 
			(current_widget != 5) &&
			(
				(x >= widget5[3] && x < widget5[3] + widget5[1]) && 
				(y >= widget5[4] && y < widget5[4] + widget5[2]))))
			//То эта ячейка не свободна
			return false;
		else return true;
	}
	
	
	//Сохраняет настройки
	void save_pref(boolean value)
	{
		// save_pref stores only the on/off flag. The widget slots are saved elsewhere.
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean ("settings_widget", value);
		ed.commit();
	}
	
	//Методы, вызываемые из XML
	public void button_add_widget(View v) {
		//Если можно добавить виджет
		if (widget_count < 5)
			select_widget();
	}
	
	/**
	 * This removes every widget, not a single one.
	 */
	public void button_delete_widget(View v) {
		//Удаляем все виджеты
		delete_widget();
	}

	public void button_back(View v) {finish();}
	
	
	int dimension_screen_width;
	int dimension_screen_height;
	/**
	 * Cell sizes are in pixels and are equal, since both come from 80 dp.
	 */
	int cell_width;
	int cell_height;
	/**
	 * The ACTION_DOWN point in layout pixels. Every MOVE offset is measured from it.
	 */
	int touch_x;
	int touch_y;
	/**
	 * The scale is 1 until onCreate reads the display density.
	 */
	float dimension_scale = 1.0F;
	
	//Хранит данные активного виджета [0]
	//переменная [1] хранит в себе данные если нажата зона drag или resize
	//перенменная [2] данные сайза resize, 0 если resize не был нажат
	int[] was_pressed = new int[3];
	//Виджеты
	AppWidgetManager awm;
	/**
	 * The host is created in onCreate and used for allocating and releasing widget ids.
	 */
	AppWidgetHost awh;
	
	//Форма на активити
	AbsoluteLayout settings_widget_view;
	
	//View виджетов. Есть смысл одного,ибо это только "перетащить" и "изменить размер" по сайзам
	//В зависимости какое действие и по каким сайзам было выбрано, производятся манипуляции
	ImageView widget1_view = null;
	/**
	 * A view stays null until its slot is first drawn, and goes back to null after delete_widget.
	 */
	ImageView widget2_view = null;
	ImageView widget3_view = null;
	ImageView widget4_view = null;
	ImageView widget5_view = null;
	
	//Количество виджетов на экране
	int widget_count = 0;
	//0 - id.
	//1 - width.
	//2 - height.
	//3 - beginx.
	//4 - beginy.
	int[] widget1 = new int[]{-1, 0, 0, 0, 0};
	/**
	 * Each array holds id, width, height, beginx and beginy, in cells. An id of -1 means the slot
	 * is empty.
	 */
	int[] widget2 = new int[]{-1, 0, 0, 0, 0};
	int[] widget3 = new int[]{-1, 0, 0, 0, 0};
	int[] widget4 = new int[]{-1, 0, 0, 0, 0};
	int[] widget5 = new int[]{-1, 0, 0, 0, 0};
	//Данные сайзов виджетов
	Rect widget1_full = new Rect(0, 0, 0, 0), widget2_full = new Rect(0, 0, 0, 0), widget3_full = new Rect(0, 0, 0, 0), widget4_full = new Rect(0, 0, 0, 0), widget5_full = new Rect(0, 0, 0, 0);
	/**
	 * The frames start empty, and Rect.contains on an empty rect is always false.
	 */
	Rect widget1_drag = new Rect(0, 0, 0, 0), widget2_drag = new Rect(0, 0, 0, 0), widget3_drag = new Rect(0, 0, 0, 0), widget4_drag = new Rect(0, 0, 0, 0), widget5_drag = new Rect(0, 0, 0, 0);
	
	//Настройки пользователя
	SharedPreferences pref;
	
	//Количество ячеек
	int columns = 0;
	/**
	 * While columns and rows are 0, cell_is_free treats every cell as off the grid.
	 */
	int rows = 0;
	
	
	/**
	 * Saved ids belong to the host with this id, so it has to stay the same between runs.
	 */
	static int APPWIDGET_HOST_ID = 2037;
	/**
	 * The two request codes must differ for onActivityResult to tell the picker's result from the
	 * configure activity's.
	 */
	static int REQUEST_CREATE_APPWIDGET = 5;
	static int REQUEST_PICK_APPWIDGET = 9;
}
