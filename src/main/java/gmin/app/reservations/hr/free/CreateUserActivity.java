/*
 * Shows a form for creating or editing one customer row in the user table, along with an optional
 * linked phone contact, photos and a chosen servant group. onCreate binds the views, reads the
 * settings and the incoming ids, and wires every button. onStart fills the form once: a new user
 * gets the intent extras and the default servant, and a stored user gets its saved row through
 * loadUser. The ok, cancel and delete buttons all go through onButtonClick, which writes the row,
 * keeps the phone contact in step and returns the user id and names to the caller. Results from
 * the servant pickers and the camera come back through onActivityResult.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CreateUserActivity extends Activity {
	
	/**
	 * Ad banner: it is loaded in onCreate, and onPause, onResume and onDestroy pause, resume and
	 * destroy it.
	 */
	private AdView adView;
	/**
	 * Read from the UNKNOWN_ID resource in onCreate. When userDbId equals it, the form holds a
	 * user with no stored row yet. Because the field is static, every instance of this activity
	 * shares it.
	 */
	static long unknownId;
	SettingsStore appConfig;
	/**
	 * Settings loaded once in onCreate. They supply the GSM flag, the SMS signature, the photo
	 * dialog flag and the extra e-mail recipients.
	 */
	private ContentValues appConfigValues =null;
	DatabaseHelper dbHelper;
	String tableName;
	private EditText surnameEdit = null, nameEdit=null,telNoEdit=null,emailEdit=null,noteEdit=null;
	private Button customerGroupButton = null;
	/**
	 * For a new user, onStart takes this value from DefaultServantStore and shows it on the group
	 * button.
	 */
	private long defaultServantId = -1;
	/**
	 * Read from the servant_id extra and passed back unchanged as servant_db_id in the save,
	 * cancel and delete results.
	 */
	private long servantDbId;
	/**
	 * Row id of the user being edited. It starts from the user_db_id extra and, after the first
	 * save of a new user, holds the inserted row id.
	 */
	long userDbId;
	/**
	 * Group id written to the user row on save. showServant sets it, so it always matches the
	 * group last shown on the button.
	 */
	long servantId = -1;
	/**
	 * Linked phone contact id. A positive value is a linked contact, which saving updates and
	 * unticking deletes; -1 means no link.
	 */
	int phonebookId=-1;
	private String nameExtra;
	private String telNoExtra;
	/**
	 * Set by the first onStart so that later starts do not refill the form.
	 */
	private boolean formFilled = false;
	
	Activity context=this;
	
	/**
	 * Fills the form from the row with this id, then shows its photos. The surname column goes to
	 * surnameEdit and the name column to nameEdit. onButtonClick and the result extras use
	 * the same pairing, so change them together. If no row matches, the fields keep their text.
	 */
	private void loadUser (long userId) {
		DatabaseHelper dbHelper1 = new DatabaseHelper( this.getApplicationContext() );
		String[] columns = new String[]{ "_id",
				getResources().getString(R.string.tc_user_group_id) , 
				getResources().getString(R.string.tc_user_phonebook_id) ,
				getResources().getString(R.string.tc_user_name), 
				getResources().getString(R.string.tc_user_surname),
				getResources().getString(R.string.tc_user_tel_no),
				getResources().getString(R.string.tc_user_email),
				getResources().getString(R.string.tc_user_address),
				getResources().getString(R.string.tc_user_note)
		};
		String WHERE = "_id = ?" ;
		String[] WHERE_ARGS = new String[] { userId+"" };
		
		// Looks the row up by primary key, so at most one row comes back. The id is passed as a
		// bound argument.
		Cursor c1 = dbHelper1.getReadableDatabase().query(tableName, columns, 
				WHERE, WHERE_ARGS,
				null, null, null, null );
		if ( c1 != null && c1.moveToFirst() ) {
			// This local group id shadows the servantId field; showServant below copies it into
			// the field.
			long servantId = c1.getLong(c1.getColumnIndex(getResources().getString(R.string.tc_user_group_id) ) );
			this.surnameEdit.setText( c1.getString( c1.getColumnIndex(getResources().getString(R.string.tc_user_surname))));
			this.nameEdit.setText( c1.getString( c1.getColumnIndex(getResources().getString(R.string.tc_user_name))));
			this.telNoEdit.setText( c1.getString( c1.getColumnIndex(getResources().getString(R.string.tc_user_tel_no))));
			this.emailEdit.setText( c1.getString( c1.getColumnIndex(getResources().getString(R.string.tc_user_email))));
			( (EditText) findViewById(R.id.address)).setText( c1.getString( c1.getColumnIndex(getResources().getString(R.string.tc_user_address)))	);
			this.noteEdit.setText( c1.getString( c1.getColumnIndex(getResources().getString(R.string.tc_user_note))));
			
			// The box is cleared first, so a row whose stored id is 0 or -1 leaves it unticked. A
			// stored id of 37, for example, ticks the box and sets phonebookId to 37.
			Integer phonebookId_ =  c1.getInt(c1.getColumnIndex(getResources().getString(R.string.tc_user_phonebook_id) ) ); 
			
			((CheckBox) findViewById(R.id.chk_cp_to_phone)).setChecked(false);
			
			if(phonebookId_!=null) {
				phonebookId = phonebookId_; 
				if(phonebookId>0) ((CheckBox) findViewById(R.id.chk_cp_to_phone)).setChecked(true);
				}
			
			// Looks up the row's group so the button shows its icon and label. The label is
			// surname and name joined with no space between them.
			ContentValues cv1 = DefaultServantStore.getServant( this , servantId );
			
			this.showServant(servantId, cv1.getAsInteger(getResources().getString(R.string.tc_servant_const_id)), 
					cv1.getAsString(getResources().getString(R.string.tc_servant_surname)) +
					cv1.getAsString(getResources().getString(R.string.tc_servant_name)));
			
		}
		c1.close();
		dbHelper1.close();
		
		//photos
		PhotoLoader photoLoader = new PhotoLoader (context, dbHelper );
		// Photos are listed for userDbId even when no row matched. Their label is "surname name",
		// built from the current field text.
		photoLoader.showPhotos( 
				(LinearLayout) this.findViewById(R.id.photo_list),
				userId, 
				surnameEdit.getText().toString().trim() +" "+ nameEdit.getText().toString().trim() );
		
	}
	
	/**
	 * Picks the button background by comparing servantConstId with fifteen SERVANT_CONST_ID
	 * resources; an id that matches none keeps the current background. It then sets white text (-1
	 * is opaque white as an ARGB int) and the label, and stores servantId_ in the field that
	 * onButtonClick saves.
	 */
	final void showServant(long servantId_, int servantConstId, String servantLabel) {
		if(servantConstId == getResources().getInteger(R.integer.SERVANT1_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service1_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT2_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service2_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT3_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service3_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT4_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service4_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT5_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service5_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT6_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service6_selector);	
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT7_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service7_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT8_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service8_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT9_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service9_selector);	
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT10_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service10_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT11_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service11_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT12_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service12_selector);	
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT13_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service13_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT14_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service14_selector);
		} else if(servantConstId == getResources().getInteger(R.integer.SERVANT15_CONST_ID)) {
			customerGroupButton.setBackgroundResource(R.drawable.service15_selector);
		}
		customerGroupButton.setTextColor(-1);
		customerGroupButton.setText( servantLabel ); 
		servantId = servantId_;
	}
	
	/**
	 * Passes the trimmed phone field to CallReceiver.dial. onCreate wires this to the call button
	 * only when the GSM setting is Y.
	 */
	public boolean onCallNow( View view ) {
		CallReceiver.dial(this, telNoEdit.getText().toString().trim() );
		return true;
	}
	
	/**
	 * Sends the trimmed number a body of " ... " together with the SMS signature from settings. It
	 * is wired under the same GSM condition as onCallNow.
	 */
	public boolean onSmsNow( View view ) {
		CallReceiver.sendSms( this, telNoEdit.getText().toString().trim(), " ... ", 
				appConfigValues.getAsString( getApplicationContext().getResources().getString( R.string.app_cfg_param_sms_sign ) ) );
		return true;
	}
	
	/**
	 * Single handler for the ok, cancel and delete buttons, which it tells apart by view id; it
	 * returns true in every case. Ok saves and finishes, cancel finishes without saving, and
	 * delete asks for confirmation first.
	 */
	public boolean onButtonClick(View view) {

		Button b = (Button)view;
		
		Intent data = new Intent();
		
		if(view.getId() == R.id.ok_btn) {
			// Ok does nothing unless the surname or the name has at least two characters after
			// trimming. Surname "A" with an empty name is ignored; surname "Al" with an empty name
			// is saved.
			if( surnameEdit.getText().toString().trim().length()<2 && nameEdit.getText().toString().trim().length()<2 ) return true;
			DatabaseHelper dbHelper = new DatabaseHelper( this.getApplicationContext() );			
			ContentValues itemValues = new ContentValues();
			itemValues.clear();
			// The group column gets servantId, the group currently shown on the button.
			itemValues.put( getResources().getString(R.string.tc_user_group_id) , servantId );
			itemValues.put( getResources().getString(R.string.tc_user_surname), surnameEdit.getText().toString().trim() );
			itemValues.put( getResources().getString(R.string.tc_user_name), nameEdit.getText().toString().trim() );
			itemValues.put( getResources().getString(R.string.tc_user_tel_no), telNoEdit.getText().toString().trim() );
			itemValues.put( getResources().getString(R.string.tc_user_email), emailEdit.getText().toString().trim() );
			itemValues.put( getResources().getString(R.string.tc_user_address), ( (EditText) findViewById(R.id.address)).getText().toString().trim() );
			
			itemValues.put( getResources().getString(R.string.tc_user_note), noteEdit.getText().toString().trim() );
			
				
			// The checkbox decides the contact link. When ticked, a contact is created where none
			// is linked yet; when unticked, a linked contact is removed.
			boolean isPhonebookEnabled = ((CheckBox) findViewById(R.id.chk_cp_to_phone)).isChecked();
			if (isPhonebookEnabled) {
				//insert to phonebook when the user is new or not linked to a contact yet
				if ( (userDbId!=unknownId && phonebookId==unknownId) || userDbId==unknownId ) {
					// The returned contact id replaces phonebookId and is written into the user
					// row further down.
					phonebookId = ContactsHelper.insertContact(context,
							surnameEdit.getText().toString().trim(), 
							nameEdit.getText().toString().trim(), 
							telNoEdit.getText().toString().trim(),
							emailEdit.getText().toString().trim(),
							( (EditText) findViewById(R.id.address)).getText().toString().trim() 
							);
				}
					
			} else {
				//delete from phone book
				if (phonebookId > 0) {
					ContactsHelper.deleteContact(context, phonebookId );
					// Reset to -1 so the row written below records no link.
					phonebookId = -1;
				}
			}
			
			
			if( userDbId!=unknownId ) {
				String[] WHERE_ARGS1 = new String[] { userDbId+"" };
				//update				
				itemValues.put( getResources().getString(R.string.tc_user_phonebook_id), phonebookId );
				// A linked contact also gets the edited name, number, e-mail and address, so the
				// contact and the row hold the same details.
				if (phonebookId>0) { 
					ContactsHelper.updateContact(context, phonebookId, 
							surnameEdit.getText().toString().trim(), 
							nameEdit.getText().toString().trim(), 
							telNoEdit.getText().toString().trim(),
							emailEdit.getText().toString().trim(),
							( (EditText) findViewById(R.id.address)).getText().toString().trim()
							);
					}
				dbHelper.getWritableDatabase().update( tableName, itemValues, "_id = ?", WHERE_ARGS1 );
			} else {
				//new
				userDbId = dbHelper.getWritableDatabase().insertOrThrow(tableName, null, itemValues );
				
				String[] WHERE_ARGS3 = new String[] { userDbId+"" };
				//update
				itemValues.clear();
				// The insert above did not include the phonebook id, so a second update writes it.
				// itemValues is cleared first so that only this column is written.
				itemValues.put( getResources().getString(R.string.tc_user_phonebook_id), phonebookId );
				dbHelper.getWritableDatabase().update( tableName, itemValues, "_id = ?", WHERE_ARGS3 );
				
				// Called only after a successful insert, with the new row id.
				NewUserActions.onUserCreated( userDbId , this,dbHelper);
				
			}
			dbHelper.close();
			
			// The caller gets the row id, the untrimmed surname and name keyed by their column
			// names, and servantDbId.
			data.putExtra("user_db_id", userDbId );
			data.putExtra(	this.getApplicationContext().getResources().getString(R.string.tc_user_surname),
					surnameEdit.getText().toString() );
			data.putExtra(	this.getApplicationContext().getResources().getString(R.string.tc_user_name),
					nameEdit.getText().toString() );
			data.putExtra("servant_db_id", servantDbId );
			setResult(RESULT_OK, data );
	    	finish();
		}
		
		if (view.getId() == R.id.cancel_btn) {
			// Cancel on a stored user still returns RESULT_OK with its id and names. A user that
			// was never saved yields RESULT_CANCELED.
			if( userDbId!=unknownId ) {
				data.putExtra("user_db_id", userDbId );
				data.putExtra(	this.getApplicationContext().getResources().getString(R.string.tc_user_surname),
						surnameEdit.getText().toString() );
				data.putExtra(	this.getApplicationContext().getResources().getString(R.string.tc_user_name),
						nameEdit.getText().toString() );
				setResult(RESULT_OK, data );
			} else setResult(RESULT_CANCELED, data );
			data.putExtra("servant_db_id", servantDbId );
			finish();
		}
		
		// Delete acts only for a stored user; onStart also disables the button for new users.
		// Confirming the dialog runs deleteHandlerCallback.
		if ((view.getId() == R.id.delete_btn) && userDbId!=unknownId ) {
			ConfirmDialog.show( view , "?", deleteHandlerCallback );

		}
		
		
		
		return true;
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
		// The customer group button starts ChooseServiceActivity under EDIT_SERVANT_ACTIVITY_ID;
		// the service picked there becomes servantId. Any other code, or the services screen
		// started under the same code with no result, refreshes the button from servantId.
		if(requestCode==getResources().getInteger(R.integer.CAMERA_REQUEST_ACTIVITY_ID)) {
			// Camera results reload the photo list for the current user id, whatever the result
			// code.
			PhotoLoader photoLoader= new PhotoLoader(context, dbHelper);
			photoLoader.reloadPhotos( userDbId );
		} else {
			if(requestCode==getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID) && resultCode==RESULT_OK)
				servantId = imageReturnedIntent.getLongExtra("servant_db_id", servantId);
			//update customer group btn
			ContentValues cv1 = DefaultServantStore.getServant( this.getApplicationContext() , servantId );
			String servantName = cv1.getAsString( getResources().getString(R.string.tc_servant_surname) ) + 
					cv1.getAsString( getResources().getString(R.string.tc_servant_name));
			this.showServant(servantId, cv1.getAsInteger(getResources().getString(R.string.tc_servant_const_id)), servantName);
		}
	}
	
	/**
	 * Returns true and does nothing else.
	 */
	Handler.Callback saveHandlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			return true;
		}
	};
	
	/**
	 * Runs when the delete confirmation is accepted. It passes userDbId to
	 * AppointmentQuery.delete, then returns RESULT_OK with the user and servant ids and closes the
	 * form.
	 */
	Handler.Callback deleteHandlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// delete appointments
			AppointmentQuery.delete( userDbId, context, dbHelper);
			Intent data = new Intent();
			data.putExtra("servant_db_id", servantDbId );
			data.putExtra("user_db_id", userDbId );
			setResult(RESULT_OK, data );
			finish();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_user);
		
		 // Create an ad.
	    adView = (AdView) this.findViewById(R.id.adView);

	    AdRequest adRequest = new AdRequest.Builder()
	        .build();

	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	    
		appConfig = new SettingsStore( getApplicationContext() );		
		appConfigValues = SettingsStore.loadSettings( getApplicationContext() ) ;
		
		dbHelper = new DatabaseHelper( context );
		
		surnameEdit = (EditText) findViewById(R.id.first_name);
		nameEdit = (EditText) findViewById(R.id.name);
		telNoEdit = (EditText) findViewById(R.id.tel_no);
		emailEdit = (EditText) findViewById(R.id.email);
		noteEdit = (EditText) findViewById(R.id.note);
		customerGroupButton = (Button) findViewById(R.id.customer_group_sel_btn);
		tableName = this.getApplicationContext().getResources().getString( R.string.db_tbl_user );
		unknownId =  this.getApplicationContext().getResources().getInteger(R.integer.UNKNOWN_ID);
		userDbId = getIntent().getLongExtra("user_db_id", unknownId);
		telNoExtra = "";
		
		
		// Read under the key servant_id but returned under servant_db_id.
		servantDbId = getIntent().getLongExtra("servant_id", unknownId);
		
		
		// With the GSM setting Y, the call and SMS buttons get listeners. Any other value hides
		// them and the phone contacts layout.
		if( appConfigValues.getAsString( getResources().getString( R.string.app_cfg_param_useGsm) ).trim().equals("Y") ) {
			ImageButton ib1 = (ImageButton) findViewById(R.id.call_now);
	  		 ib1.setOnClickListener( new View.OnClickListener() {			
	  			    @Override
	  			    public void onClick(View v) {
	  			    	onCallNow( v );
	  			    } 			    
	  			  
			});
	  		 ImageButton ib2 = (ImageButton) findViewById(R.id.sms_now);
	  		 ib2.setOnClickListener( new View.OnClickListener() {
				
	  			    @Override
	  			    public void onClick(View v) {
	  			    	onSmsNow( v );
	  			    }
				
			});
	  		 
	  	} else {
			((RelativeLayout) findViewById(R.id.phone_contacts_rl)).setVisibility( RelativeLayout.GONE );
			( (ImageButton) findViewById(R.id.call_now)).setVisibility(ImageButton.GONE);
			( (ImageButton) findViewById(R.id.sms_now)).setVisibility(ImageButton.GONE);
			
		}
		
		

		
		((Button) findViewById(R.id.ok_btn)).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View button) {
				// Ok, delete and cancel all call onButtonClick, which branches on the view id.
				onButtonClick( button );
			}
		});
		
		
		((Button) findViewById(R.id.delete_btn)).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View button) {
				onButtonClick(button);
			}
		});
		
		((Button) findViewById(R.id.cancel_btn)).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View button) {
				onButtonClick(button);
			}
		});
		
	    
		customerGroupButton.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the group picker under EDIT_SERVANT_ACTIVITY_ID. onActivityResult takes
				// the new group from the servant_db_id extra of its result.
				Intent intent = new Intent(context, ChooseServiceActivity.class);
				startActivityForResult(intent, getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID));
			}
		});
		
		ImageView addPhotoBtn = ( (ImageView) findViewById(R.id.add_photo_btn) );
		
		addPhotoBtn.setOnClickListener( new View.OnClickListener() {			
			@Override
		    public void onClick(View v) {
				// With the photo dialog setting off, the new-user follow-up runs at once. With it
				// on, a confirmation opens CameraActivity for this user, and its result reloads
				// the photos in onActivityResult.
				if ( !appConfigValues.getAsBoolean(getString(R.string.app_cfg_param_show_create_user_photo_dlg) ) ) {
					NewUserActions.onUserCreated( userDbId , context , dbHelper);
				} else {
			    	ConfirmDialog.show( v , "?", new Handler.Callback() {
						@Override
			    		public boolean handleMessage(Message msg) {
			    		Intent i = new Intent(getApplicationContext(), CameraActivity.class);
		    			i.putExtra("user_db_id",userDbId );
		    			startActivityForResult(i, getResources().getInteger(R.integer.CAMERA_REQUEST_ACTIVITY_ID));
		    			return true;
		    			}
		    		} );
				
				}
		    } 			    
		  
		});
		
		
		
		( (Button) findViewById( R.id.edit_cu_group_btn) ).setOnClickListener( new View.OnClickListener() {	
			@Override
		    public void onClick(View v) {
				Intent intent = new Intent(context, CustomerGroupsActiivity.class);
				// Uses the same EDIT_SERVANT_ACTIVITY_ID code, so its result takes the same path
				// in onActivityResult. A RESULT_OK carrying servant_db_id changes the group;
				// anything else only redraws the button.
				startActivityForResult(intent, getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID));
		    } 			    
		  
		});
		
		(findViewById( R.id.email_now)).setOnClickListener( new View.OnClickListener() {	
			@Override
		    public void onClick(View v) {
				// The send intent is built 70 ms later, on a Handler bound to this click's thread.
				new Handler().postDelayed( new Runnable() {
					@Override
					public void run() {
						Intent emailIntent = new Intent(); 
						emailIntent.setAction(Intent.ACTION_SEND); 
						emailIntent.setType("text/plain"); 
						
						String registeredEmails_ = appConfigValues.getAsString( getApplicationContext().getResources().getString(R.string.app_cfg_param_email_contact_ids) );
						// Recipients are the configured list plus the field value, split on
						// commas. Config "a@x,b@x" with field "c@x" gives three addresses; with an
						// empty config, only the field value is used.
						if(registeredEmails_!=null && !registeredEmails_.equals("") ) registeredEmails_=registeredEmails_+",";
						String invitedParticipantEmails =  registeredEmails_ + emailEdit.getText().toString();																										
						emailIntent.putExtra(Intent.EXTRA_EMAIL,
						    invitedParticipantEmails.split(",")
						);  
						
						emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The chooser lists the apps that handle a plain-text send.
						startActivity(Intent.createChooser(emailIntent, "send E-mail"));
						  
					}
				}, 
				70);
		    } 
		});
		
	}//onCreate
	
	@Override
	protected void onDestroy() {
	    // Destroy the AdView.
	    if (adView != null) {
	      adView.destroy();
	    }
	    // Closes the helper in this field, which the photo and delete code use. loadUser and
	    // onButtonClick open and close their own helpers.
	    if (dbHelper != null) dbHelper.close();
	    super.onDestroy();
	  }
	
	@Override
	protected void onPause() {
	    adView.pause();
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    adView.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs on every return from a child activity that covered the form, so the
		// form is filled on the first start only and typed text and a picked servant stay. A
		// stored user gets the saved row, a new user the extras and the default servant.
		if (formFilled) return;
		formFilled = true;
		if (userDbId==unknownId) {	
			((Button) findViewById(R.id.delete_btn)).setEnabled(false);
			
			try {
				telNoExtra = getIntent().getStringExtra(getApplicationContext().getResources().getString(R.string.tc_user_tel_no) );
				this.telNoEdit.setText(telNoExtra);
			} catch( Exception e ) {}
			
			try {
				nameExtra = getIntent().getStringExtra(getApplicationContext().getResources().getString(R.string.tc_user_name) );
				// The single name extra fills both the surname and the name field.
				this.surnameEdit.setText(nameExtra);
				this.nameEdit.setText(nameExtra);
			} catch( Exception e ) {}
			
			// A new user starts in the default group, which is shown on the button and saved
			// unless another group is picked.
			defaultServantId = DefaultServantStore.getDefaultServantId( this.getApplicationContext() );
			
			ContentValues cv1 = DefaultServantStore.getServant( this.getApplicationContext() , defaultServantId );
			int servantConstId = cv1.getAsInteger( getResources().getString(R.string.tc_servant_const_id) );
			
			String servantName = cv1.getAsString( getResources().getString(R.string.tc_servant_surname) ) + 
					cv1.getAsString( getResources().getString(R.string.tc_servant_name));
			this.showServant(defaultServantId, servantConstId, servantName);
		}
		// Runs for new users too. With no matching row, only the photo step does anything, so the
		// extras stay in the fields.
		this.loadUser(userDbId);		
		
	}



}
