/*
 * A view that draws the current time as HH:mm from digit bitmaps and a separator bitmap, centred
 * horizontally along the top edge. While attached to a window, it listens for the system's
 * once-a-minute time-tick broadcast, and each tick just forces a redraw. onDraw then formats the
 * clock, maps each digit character to a bitmap through digit, and lays the five glyphs side by
 * side. The attached flag keeps receiver registration and unregistration paired, and the width
 * from onMeasure is what the centring uses.
 */
package by.obvovik.UnlockScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time extends View {
	
	boolean attached = false;
	int w;
	
	/**
	 * Only invalidates the view; the time itself is read later in onDraw.
	 */
	private BroadcastReceiver Update = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	invalidate();
	        }
	    };
	
		
	Bitmap digit_0 = BitmapFactory.decodeResource(getResources(), R.drawable.time_0);
	Bitmap digit_1 = BitmapFactory.decodeResource(getResources(), R.drawable.time_1);
	Bitmap digit_2 = BitmapFactory.decodeResource(getResources(), R.drawable.time_2);
	Bitmap digit_3 = BitmapFactory.decodeResource(getResources(), R.drawable.time_3);
	Bitmap digit_4 = BitmapFactory.decodeResource(getResources(), R.drawable.time_4);
	Bitmap digit_5 = BitmapFactory.decodeResource(getResources(), R.drawable.time_5);
	Bitmap digit_6 = BitmapFactory.decodeResource(getResources(), R.drawable.time_6);
	Bitmap digit_7 = BitmapFactory.decodeResource(getResources(), R.drawable.time_7);
	Bitmap digit_8 = BitmapFactory.decodeResource(getResources(), R.drawable.time_8);
	Bitmap digit_9 = BitmapFactory.decodeResource(getResources(), R.drawable.time_9);
	Bitmap digit_dot = BitmapFactory.decodeResource(getResources(), R.drawable.time_dot);
	
	
	/**
	 * These hold the glyphs for the hour and minute digits; each draw overwrites all four.
	 */
	Bitmap time_digit_1;
	Bitmap time_digit_2;
	Bitmap time_digit_3;
	Bitmap time_digit_4;
	
	public Time(Context context,AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// The time is read on every draw, so any invalidate shows the current minute. The pattern
		// gives five ASCII characters with the colon at index 2, which is drawn as digit_dot instead.
		String time_text = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		
		time_digit_1 = digit(String.valueOf(time_text.charAt(0)));
		time_digit_2 = digit(String.valueOf(time_text.charAt(1)));
		time_digit_3 = digit(String.valueOf(time_text.charAt(3)));
		time_digit_4 = digit(String.valueOf(time_text.charAt(4)));
		
		// The combined glyph width is centred in the measured width: with w=300 and glyphs
		// totalling 200, left is 50. If the glyphs are wider than the view, left goes negative and
		// the leftmost part falls outside the view.
		int left = (w - (time_digit_1.getWidth()+time_digit_2.getWidth()+digit_dot.getWidth()+time_digit_3.getWidth()+time_digit_4.getWidth())) / 2;
		
		// Each glyph's x is left plus the widths of the glyphs before it, so glyphs of different
		// widths sit edge to edge.
		canvas.drawBitmap(time_digit_1, left, 0, null);
		canvas.drawBitmap(time_digit_2, left + time_digit_1.getWidth(), 0, null);
		canvas.drawBitmap(digit_dot, left + time_digit_1.getWidth()+time_digit_2.getWidth(), 0, null);
		canvas.drawBitmap(time_digit_3, left + time_digit_1.getWidth()+time_digit_2.getWidth()+digit_dot.getWidth(), 0, null);
		canvas.drawBitmap(time_digit_4, left + time_digit_1.getWidth()+time_digit_2.getWidth()+digit_dot.getWidth()+time_digit_3.getWidth(), 0, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		this.w = MeasureSpec.getSize(widthMeasureSpec);
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag stops a second registration on a repeated attach, and stops an unregistration
		// of a receiver that is not registered, which Context rejects with an
		// IllegalArgumentException.
		if (!attached) {
			attached = true;
		    getContext().registerReceiver(Update, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (attached) {
			attached = false;
			getContext().unregisterReceiver(Update);
		}
	}
	
	
	/**
	 * Checks the characters 0 through 9 in order and returns the matching preloaded bitmap, or
	 * null for any other string; onDraw passes it only the digit positions of the HH:mm text.
	 */
	Bitmap digit(String str) {
		Bitmap ret = null;
		if(str.contains("0")) {
			ret = digit_0;
		} else if(str.contains("1")) {
			ret = digit_1;
		} else if(str.contains("2")) {
			ret = digit_2;
		} else if(str.contains("3")) {
			ret = digit_3;
		} else if(str.contains("4")) {
			ret = digit_4;
		} else if(str.contains("5")) {
			ret = digit_5;
		} else if(str.contains("6")) {
			ret = digit_6;
		} else if(str.contains("7")) {
			ret = digit_7;
		} else if(str.contains("8")) {
			ret = digit_8;
		} else if(str.contains("9")) {
			ret = digit_9;
		}
		return ret;
	}
	
}
