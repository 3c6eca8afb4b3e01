/*
 * A custom toggle view that draws a background bitmap and then a knob bitmap at horizontal offset
 * draw_x, which ranges from 0 (off) to w/2 (on). Touch events drive it: a down records the start
 * x, a move past a tenth of the width starts a drag that slides and clamps the knob, and an up
 * either snaps the knob by position after a drag or flips the state after a tap. After each up,
 * the registered listener, if any, hears the resulting state. onMeasure must run before drawing or
 * touching, since w and margin_top come from it.
 */
package by.obvovik.UnlockScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Switcher extends View {
	
	
	public interface OnSwitchEventListener {
		public void onSwitchOn();
        public void onSwitchOff();
    }
	
	int margin_top = 0;
	
	boolean state = false;
	boolean is_drag = false;
	boolean is_touch = false;
	
	Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bg);
	Bitmap on = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on);
	Bitmap on_sel = BitmapFactory.decodeResource(getResources(), R.drawable.switch_on_sel);
	Bitmap off = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off);
	Bitmap off_sel = BitmapFactory.decodeResource(getResources(), R.drawable.switch_off_sel);
	
	int draw_x;
	
	int w;
	int x;
	
	OnSwitchEventListener listener;
	
	public Switcher(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Changes the state and redraws without calling the listener, so only a touch release reports
	 * a change.
	 */
	public void set_state (boolean value){
		state = value;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(bg, 0, margin_top, null);
		if (is_touch) {			
			if (is_drag) {
				// The on image appears once the knob passes half its travel: with w=200, draw_x
				// below 50 shows off_sel; the release at the same threshold snaps it the same way.
				if (draw_x<w/4) {
					canvas.drawBitmap(off_sel, draw_x, margin_top, null);
				} else {
					canvas.drawBitmap(on_sel, draw_x, margin_top, null);
				}
			} else if (state) {
				canvas.drawBitmap(on_sel, draw_x, margin_top, null);
			} else {
				canvas.drawBitmap(off_sel, draw_x, margin_top, null);
			}
		} else if (state) {
			draw_x = w/2;
			canvas.drawBitmap(on, draw_x, margin_top, null);
		} else {
			draw_x = 0;
			canvas.drawBitmap(off, draw_x, margin_top, null);
		}	
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		this.w = MeasureSpec.getSize(widthMeasureSpec);
		// Centres the background vertically; this goes negative if the bitmap is taller than the
		// view.
		margin_top = (MeasureSpec.getSize(heightMeasureSpec) - bg.getHeight()) / 2;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tx = (int) event.getX();
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			this.is_touch = true;
			is_drag = false;
			x = tx;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE){
			// With w=200, a move of more than 20 pixels starts a drag, and once dragging every
			// move updates. Disallowing interception keeps a scrolling parent from taking over the
			// gesture.
			if (Math.abs(x-tx)>w/10 || is_drag) {
				getParent().requestDisallowInterceptTouchEvent(true);
				is_drag = true;
				if (state) {
					// The knob moves by the finger's offset from its resting position: with w=200,
					// state on, x=150 and tx=100, draw_x becomes 50.
					draw_x = w/2 - x + tx;
				} else {
					draw_x = tx - x;
				}
				if (draw_x < 0) {
					draw_x = 0;
				} else if (draw_x > w/2) {
					draw_x = w/2;
				}
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP && is_touch) {
			getParent().requestDisallowInterceptTouchEvent(false);
			if (is_drag) {
				if (draw_x<w/4) {
					state = false;
					draw_x = 0;
				} else {
					state = true;
					draw_x = w/2;
				}
			} else {
				if (state){
					state = false;
					draw_x = 0;
				} else {
					state = true;
					draw_x = w/2;
				}
			}			
			is_drag = false;
			is_touch = false;
			// The listener is called on every release, even when a drag ends in the same state it
			// began in.
			if (listener != null) {
				if (state) {
					listener.onSwitchOn();
				} else {
					listener.onSwitchOff();
				}
			}
		} else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			getParent().requestDisallowInterceptTouchEvent(false);
			if (state) {
				draw_x = w/2;
			} else {
				draw_x = 0;
			}
			is_drag = false;
			is_touch = false;
		}

		this.invalidate();
		// Returning true consumes every event, so the view keeps getting the move and up events of
		// a gesture it received the down for.
		return true;
	} 
	
	
	public void setOnSwitchEventListener(OnSwitchEventListener listener){
		this.listener = listener;
	}

	
}
