/*
 * Shows a two-option lock-type picker and stores the choice as an int under "set_lock_type" in the
 * private "prefs" preferences. onCreate reads that value to mark the current option. but_lock_type
 * writes the new value and calls ok(), which returns a string resource id to the caller and closes
 * with a custom animation.
 */
package by.obvovik.UnlockScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class SettingsLockActivity extends Activity {
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
        WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    setContentView(R.layout.settings_screen_lock);

    lock_type1_img = (ImageView) findViewById(R.id.lock_type1_img);
    lock_type2_img = (ImageView) findViewById(R.id.lock_type2_img);
   
    SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
    // A missing key yields 0, so the second option appears selected until the first is chosen.
    set_lock_type = sp.getInt("set_lock_type", 0);     
    if (set_lock_type==1) {
      lock_type1_img.setImageResource(R.drawable.radio_on);
      lock_type2_img.setImageResource(R.drawable.radio_off);} 
   else {
      lock_type1_img.setImageResource(R.drawable.radio_off);
      lock_type2_img.setImageResource(R.drawable.radio_on); }}
  
  public void but_lock_type( View v){
     int id = v.getId();
     SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
     SharedPreferences.Editor e = sp.edit();   
     if (id == R.id.lock_type1) {
        lock_type1_img.setImageResource(R.drawable.radio_on);
        lock_type2_img.setImageResource(R.drawable.radio_off);
        stringResId = R.string.set_lock1;
        // The first option is stored as 1; the second as 0, the same as the default.
        e.putInt("set_lock_type", 1);
        e.commit();      
        // ok() reads stringResId, so it must be set before this call.
        ok();
   } else if (id == R.id.lock_type2) {
        lock_type1_img.setImageResource(R.drawable.radio_off);
        lock_type2_img.setImageResource(R.drawable.radio_on);
        stringResId = R.string.set_lock2;
        e.putInt("set_lock_type", 0);
        e.commit();      
        ok();
      } else if (id == R.id.lock_type0) {
        // No setResult here, so the caller receives Android's default RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.empty, R.anim.close);
      }
   }

  public void ok(){     
  Intent intent = new Intent();
  // The extra holds a resource id, not text; the caller must resolve it.
  intent.putExtra("str", stringResId);
  setResult(RESULT_OK, intent);
  finish();
  overridePendingTransition(R.anim.empty, R.anim.close);
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int action = event.getAction();
    int keyCode = event.getKeyCode();
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      if (action == KeyEvent.ACTION_UP) {
        finish();
        overridePendingTransition(R.anim.empty, R.anim.close);
      }
      break;
    default:
      break;
    }
    // Returning true consumes every key event, so only Back has an effect, and only on release.
    return true;
  }
  
  int set_lock_type, stringResId; 
  ImageView lock_type1_img, lock_type2_img;
}
