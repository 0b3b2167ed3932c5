/*
 * Shows the SMS log, as formatted by SmsLogFormatter from the settings store and the database, in
 * a scrolling text view. The text is rebuilt on every onStart and scrolled to its end, and the
 * database helper is closed in onDestroy.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class LogViewActivity extends Activity {

	private SettingsStore configDb = null;
	private DatabaseHelper smsLogDb = null;
	
	Activity activity = this;
	
	long lastId = -1;
	
	private void loadLog() {
		
		((TextView) findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SmsLogFile));
		
		CharSequence text = SmsLogFormatter.formatLog (activity, configDb, smsLogDb);
				
		((TextView) findViewById(R.id.textView)).setText(text);
		((TextView) findViewById(R.id.textView)).invalidate();
		
		// The scroll is posted to run after the new text has been laid out, so fullScroll moves to
		// the real end of the log.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				
				final ScrollView scroller = ((ScrollView) findViewById(R.id.scrollView1));
				
				if (scroller != null) {
					scroller.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});
	}
	
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_view_act);
        
        this.configDb = new SettingsStore(activity);
        this.smsLogDb = new DatabaseHelper(getApplicationContext());
        
        ((Button)  findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
        
    }
   
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (this.smsLogDb != null)
    		this.smsLogDb.close();
    }
    	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Reloading on each start shows entries added while the screen was in the background.
    	loadLog();
    }
}
