/*
 * Shows a searchable list of customers and gives each one shortcuts to reservations, editing and
 * contact actions. loadCustomers reads every customer row from the database, keeps those whose
 * first or second field contains the filter text, and turns each into a CustomerItemView. Tapping
 * a row opens the reservation screen for that customer. A long press stores the row in
 * selectedItem and opens a dialog whose buttons all go through handleMenuButton, which reads the
 * stored row. The list is rebuilt in onStart and on every change to the filter text, and the
 * database opened in onCreate is closed in onDestroy.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.regex.Pattern;

import gmin.app.reservations.hr.free.shape.CustomerItemView;

public class CustomersActivity  extends Activity  {

	/**
	 * Static snapshot of the settings, loaded in onCreate. The popup reads the useGsm flag from it
	 * and the SMS action reads the signature from it.
	 */
	static ContentValues configValues = null;
	
	private DatabaseHelper database = null;
	private SettingsStore configDb = null;
	
	Handler handler = null;

	LinearLayout rowsLayout = null;
	TextView footerNote = null;
	AutoCompleteTextView filterInput = null;
	
	/**
	 * Raw rows from UserRepository, each with '|'-separated fields: a numeric id first, then two
	 * name fields, and at least four fields in all.
	 */
	String[] customers = null;
	
	Activity activity = this;
	
	/**
	 * Written by the long-click listener just before the popup opens, so handleMenuButton always
	 * acts on the row that was long-pressed last.
	 */
	CustomerItemView selectedItem = null;
	
	/**
	 * Reads every row from the database again on each call, including every keystroke in the
	 * filter, then rebuilds all row views from nothing.
	 */
	private void loadCustomers (String filter) {
		
		// get customers from DB
		customers = UserRepository.getCustomerRows(getApplicationContext(), database);
		// and display them in rows
		rowsLayout.removeAllViews();
		
		// The default pattern matches any text, so an empty filter lists every customer.
		String searchFilter = ".*";
		
		if (customers != null) {
			
			// Pattern.quote treats the typed text literally, and both sides are lowercased, which
			// gives a case-insensitive substring test. For example, the filter "An" becomes
			// ".*\Qan\E.*" and matches "Anna" once that is lowercased to "anna".
			if (filter != "")
				searchFilter = ".*" + Pattern.quote(filter.toLowerCase()) + ".*";
			
			for (String row : customers) {
				// The limit of -1 keeps trailing empty fields. "5|Ann||" splits into four fields
				// here, but would give only two without the limit and fail the length check.
				String [] rowFields = row.split("[|]", -1);
				
				CustomerItemView item = null;
				// A value of -1 marks an unparsable id, and such a row is skipped.
				long userId = -1;
				
				if (rowFields.length >= 4) {

					try {
						userId = Long.parseLong(rowFields[0]);
					} catch (Exception e) {}
					
					if (userId >= 0) {
						// Each field is matched on its own, so a filter that spans both, such as
						// "ann lee", matches neither field.
						if (rowFields[1].toLowerCase().matches(searchFilter) || rowFields[2].toLowerCase().matches(searchFilter)) {
							item = new CustomerItemView (getApplicationContext(), userId);
							item.setTextSize(getApplicationContext().getResources().getDimensionPixelSize(R.dimen.customers_list_item_textSize));
							item.setText(rowFields[1] + " " + rowFields[2]);
							item.setContentDescription("cu_" + rowFields[0]);
							item.setBackgroundResource(R.drawable.cu_list_item_selector);
							item.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									// remember the customer the menu works on
									selectedItem = (CustomerItemView) v;
									showCustomerItemMenuPopup(v);
									return true;
								}
							});
							item.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// start ReservationActivity preselecting this customer
									Intent i = new Intent (getApplicationContext(), CsAppMl21Activity.class);
									
									if (i != null) {
										// Passes the customer id to the reservation screen under
										// the key named by R.string.idDB.
										i.putExtra(getResources().getString(R.string.idDB), ((CustomerItemView) v).userId);
										startActivityForResult(i, getResources().getInteger(R.integer.RESERVATION_ACTIVITY_ID));
									}
								}
							});
							
							rowsLayout.addView(item);
						}
					}
				}
			}
		}
		
		rowsLayout.invalidate();
	}
	
	/**
	 * Swaps the footer buttons and the filter for the note, and sets the note's scroll area to 40%
	 * of the display height (a 1280 px display gives 512 px). It then restarts the 4-second hide
	 * timer.
	 */
	final synchronized void showNoteFooter() {
		
		((TextView)     findViewById(R.id.footer_cu_note))     .setVisibility(View.VISIBLE);
		((ScrollView)   findViewById(R.id.cu_note_scroll))     .setVisibility(View.VISIBLE);
		
		((LinearLayout) findViewById(R.id.footer_btns_layout)) .setVisibility(View.GONE);
		((AutoCompleteTextView) findViewById(R.id.cu_filter_input)).setVisibility(View.GONE);
		
		int height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.4);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		lp.height = height;
		((ScrollView)   findViewById(R.id.cu_note_scroll)).setLayoutParams(lp);
		
		// Removing the pending task before posting keeps only one hide queued, so repeated calls
		// restart the countdown instead of stacking hides.
		handler.removeCallbacks(hideNoteTask);
		handler.postDelayed(hideNoteTask, 4000);
	}
	
	/**
	 * Puts the buttons and the filter back only if the note is still showing, so a late run after
	 * the note is already hidden changes nothing.
	 */
	final Runnable hideNoteTask = new Runnable() { // task to hide note
		
		public void run() {
			
			if (((TextView) findViewById(R.id.footer_cu_note)).getVisibility() == View.VISIBLE) {
				((TextView)     findViewById(R.id.footer_cu_note))     .setVisibility(View.GONE);
				((ScrollView)   findViewById(R.id.cu_note_scroll))     .setVisibility(View.GONE);
				
				((LinearLayout) findViewById(R.id.footer_btns_layout)) .setVisibility(View.VISIBLE);
				((AutoCompleteTextView) findViewById(R.id.cu_filter_input)).setVisibility(View.VISIBLE);
			}
		}
	};
	
	 /**
	  * Sets the dialog title to 27sp on large and xlarge screens. Every other screen size keeps
	  * the title size from the dialog style.
	  */
	 public void applyDialogTextSize (Dialog dialog) {
		  
		 if ((dialog.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			 (((TextView) (dialog.findViewById(android.R.id.title))) ).setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		 } else if ((dialog.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			 (((TextView) (dialog.findViewById(android.R.id.title))) ).setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
		 } else if ((dialog.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			 int screenLayout = dialog.getContext().getResources().getConfiguration().screenLayout;
		 }
	 }
	
	/**
	 * Called from each popup button. It depends on selectedItem having been set by the long press.
	 * The dialog is dismissed after every branch, including unknown ids, and the method always
	 * returns true.
	 */
	public boolean handleMenuButton (Dialog dialog, View view) {
		
		switch (view.getId()) {
		
		case R.id.edit_btn : {
			Intent intent = new Intent(getApplicationContext(), CreateUserActivity.class);
			// The "user_db_id" extra puts CreateUserActivity in edit mode for this user. The
			// add-new button starts the same activity without it.
			intent.putExtra("user_db_id", selectedItem.userId);
			startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
			break;
		}
		
		case R.id.email_btn :
		case R.id.sms_btn :
		case R.id.call_btn : {
			// If no user is found, nothing is sent or dialed, but the dialog is still dismissed.
			ContentValues userValues = UserRepository.getUser(getApplicationContext(), selectedItem.userId);
			
			if (userValues != null) {
				String telNo = userValues.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_tel_no));
				
				// Email, SMS and call share one user lookup. Email and SMS each break before the
				// call at the end, so only the call button reaches CallReceiver.dial.
				if (view.getId() == R.id.email_btn) {
					String text = " ... \n\n";
					
					String emailTo = userValues.getAsString(activity.getString(R.string.tc_user_email));
					
					// This local configValues hides the static field inside this block, so email
					// reads freshly loaded settings while the SMS branch below uses the snapshot
					// taken in onCreate.
					ContentValues configValues = SettingsStore.loadSettings(getApplicationContext());
					// The mail body is the fixed text followed by the signature setting.
					text += configValues.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_sms_sign));
					
					Intent mIntent = new Intent(Intent.ACTION_SEND);
					mIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
					mIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
							
					mIntent.putExtra(Intent.EXTRA_TEXT, text);
					// The message/rfc822 type limits the chooser to apps that handle email.
					mIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(mIntent, getResources().getString(R.string.text_email)));  
					break;
				}
				
				if (view.getId() == R.id.sms_btn) {
					CallReceiver.sendSms(this, telNo, " ... ",
							configValues.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_sms_sign)));
					break;
				}
				
				CallReceiver.dial(this, telNo);
			}
			break;
		}
		
		default:
			break;
		}
		
		dialog.dismiss();
		return true;
	}
	
	/**
	 * Builds the long-press dialog titled with the row's text. Edit and email are always wired up,
	 * and SMS and call are wired only when the useGsm setting is "Y". Every button except cancel
	 * goes through handleMenuButton.
	 */
	public void showCustomerItemMenuPopup (View v) {
		
		TextView item = (TextView) v;
		
		final Dialog dialog = new Dialog (CustomersActivity.this, R.style.custom_dialog_style);
		dialog.setContentView(R.layout.cu_list_item_dialog);
		dialog.setTitle(item.getText().toString());
		applyDialogTextSize (dialog);
		dialog.setCancelable(true);
		
		((Button) dialog.findViewById(R.id.edit_btn))  .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 handleMenuButton(dialog, v);
			}
		});

		((Button) dialog.findViewById(R.id.email_btn))  .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 handleMenuButton(dialog, v);
			}
		});
		
		// The value is trimmed before comparing, so surrounding spaces are ignored. Any other
		// value hides the SMS and call buttons entirely.
		if (configValues.getAsString(getResources().getString(R.string.app_cfg_param_useGsm)).trim().equals("Y")) {
		
			((Button) dialog.findViewById(R.id.sms_btn))  .setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					 handleMenuButton(dialog, v);
				}
			});
			
			((Button) dialog.findViewById(R.id.call_btn))  .setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	
					 handleMenuButton(dialog, v);
				}
			});
			  
		} else {
			
			((Button) dialog.findViewById(R.id.sms_btn))  .setVisibility(View.GONE);
			((Button) dialog.findViewById(R.id.call_btn)) .setVisibility(View.GONE);    
		}
		
		((Button) dialog.findViewById(R.id.cancel_btn)) .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This must run before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customers_list);
        
        this.database = new DatabaseHelper(getApplicationContext());
        this.configDb = new SettingsStore(getApplicationContext());
        configValues = SettingsStore.loadSettings(getApplicationContext());
        
        setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        
        // The handler is created before the note's touch listener below, which posts to it.
        handler = new Handler();
        
        this.rowsLayout = (LinearLayout) this.findViewById(R.id.customerRows_layout);
        
        this.footerNote = (TextView) this.findViewById(R.id.footer_cu_note);
        
        ((ScrollView) findViewById(R.id.cu_note_scroll)).setOnTouchListener(new ScrollView.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the note restarts its 4-second countdown. Returning false still lets
				// the ScrollView handle the scroll.
				handler.removeCallbacks(hideNoteTask);
				handler.postDelayed(hideNoteTask, 4000);
				return false;
			}
		});
 
        this.filterInput = (AutoCompleteTextView) this.findViewById(R.id.cu_filter_input);
        this.filterInput.setHint(getApplicationContext().getResources().getString(R.string.text_enter_name_prompt));
        
        this.filterInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit to the filter rebuilds the list with the full current text.
				loadCustomers (filterInput.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        ((Button) this.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	            finish();
			}
		});
        
        ((Button) this.findViewById(R.id.add_new_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	            Intent i = new Intent(getApplicationContext(), CreateUserActivity.class);
	            // No user id extra is passed, so CreateUserActivity creates a new customer.
	            startActivityForResult(i, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
			}
		});
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Closes the helper opened in onCreate.
    	this.database.close();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Runs the startup check with the open database before the list is loaded.
    	StartupHelper.checkStartup(activity, this.database);
    	
    	// Reloading on each start with an empty filter refreshes the list after returning from the
    	// edit or add screens.
    	loadCustomers("");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    }
    
}
