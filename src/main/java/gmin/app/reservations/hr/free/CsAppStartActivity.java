/*
 * Runs at app start. It brings the database schema and settings up to date, opens the next screen,
 * and closes itself when that screen returns. onCreate shows the version and builds a Runnable and
 * a Thread; onStart starts the thread. The thread runs createSchema off the main thread, then
 * posts a routing step back through a Handler created on the main thread. That step checks the
 * location permission and whether the user table is empty, then starts the permission screen, the
 * config wizard or the welcome screen.
 */
package gmin.app.reservations.hr.free;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

public class CsAppStartActivity extends Activity {
	
	SettingsStore appConfig=null;
	DatabaseHelper dbHelper=null;
	int stateCode = 0;
	Runnable initTask = null;
	Thread initThread = null;
	
	/**
	 * The start_lang extra, passed on to whichever screen is started next.
	 */
	String startLang=null;
	Activity context=this;
	
	
	/**
	 * Sets one column across many rows: each row whose keyColumnName equals keyColumnValue_ gets
	 * that column set to the first non-null of valueStr, valueInt and valueLong. createSchema uses
	 * it to move appointments from one state value to another.
	 */
	private void updateRow (String tableName, String keyColumnName, String keyColumnValue_, 
			String valueStr, Integer valueInt, Long valueLong) {
		String WHERE = "" + keyColumnName + " = ? ";
		String[] WHERE_ARGS02 = new String[]{keyColumnValue_};
		ContentValues itemValues = new ContentValues();
		if (valueStr!=null) itemValues.put( keyColumnName, valueStr );
		else if (valueInt!=null) itemValues.put( keyColumnName, valueInt );
		else if (valueLong!=null) itemValues.put( keyColumnName, valueLong );
		dbHelper.getWritableDatabase().update(tableName, itemValues, WHERE, WHERE_ARGS02 );		
	}

	
/**
 * Probes the table with a one-row query. If the query throws, the table is taken to be missing and
 * createSql runs. The result is true if the probe succeeded or createSql ran without error, and
 * false if both failed; exceptions are swallowed.
 */
private boolean createTableIfMissing(String expectedTableName, String createSql) {
	boolean result = false;
		String[] FROM =  new String[]{ "_id" };				
		String[] WHERE_ARGS = new String[]{};
		
        try {
			Cursor c = dbHelper.getWritableDatabase().query(expectedTableName, 
					FROM, "",  WHERE_ARGS, 
					"", "", "", "1"
					);
			result = true;
			c.close();
		} catch (Exception e) { 
		}
        if (!result) { 
        	result = false;
        	try {
        		dbHelper.getWritableDatabase().execSQL(createSql);
        		result = true;
        	} catch (Exception e1) { 
			}
        }
        return result;
    }
	
	/** if the table has columns and this one is not among them, it adds it with the given default value. */
	private boolean addColumnIfMissing(
			String expectedTableName, String expectedColumnName, String expectedType, String defaultValue
			) {
		// The result stays true whenever the method returns. A failing ALTER throws to the caller.
		boolean result = true;
		
		String sql = "PRAGMA table_info("+expectedTableName+")";		
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
		boolean columnExists = true;
		if (c.moveToFirst()) {
			columnExists = false;
	        do {
	            String theName = c.getString(1);
	            if (theName.equals(expectedColumnName)) {
	                columnExists = true;
	                break;
	            }
	        } while (c.moveToNext());
	    }
		
		if (!columnExists) {
			// The default is spliced in as SQL text, so text defaults must carry their quotes, as
			// in "''". Existing rows take that default.
			sql = "ALTER TABLE "+ 
			expectedTableName+
			" ADD COLUMN "+
			expectedColumnName+
			" "+expectedType+
			" DEFAULT "+defaultValue;
			 dbHelper.getWritableDatabase().execSQL(sql);
		}
		c.close();
		return result;
	}
	
	/**
	 * Reloads all settings on each call and inserts a name/value row into the config table only
	 * for a key not yet present, so a value already saved is kept. It returns true whenever it
	 * returns; a failed insert throws.
	 */
	private boolean putConfigIfAbsent(String key, String value) {
		if ( ! SettingsStore.loadSettings( this ).containsKey(key) ) {
			String tableName = this.getResources().getString(R.string.db_tbl_config);
			ContentValues itemValues = new ContentValues();				
			 itemValues.clear();
			
			itemValues.put( this.getResources().getString(R.string.tc_cfg_param_name), key );
			itemValues.put( this.getResources().getString(R.string.tc_cfg_param_value), value );
			dbHelper.getWritableDatabase().insertOrThrow(tableName, null, itemValues );
		}
		return true;
	}
	
	/**
	 * Each table and column step checks before it acts, and each config default is only added when
	 * absent, so the method can run on every start. It returns the result of the last
	 * putConfigIfAbsent call.
	 */
	public boolean createSchema() {
		
		String tblName = this.getResources().getString(R.string.db_tbl_cuphoto);
		String sql = "CREATE TABLE " + tblName 					
				+ "(" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ getResources().getString(R.string.tc_cuphoto_cuId) + " INTEGER DEFAULT -1," 
				+ getResources().getString(R.string.tc_cuphoto_fname) + " TEXT DEFAULT ''"
				+ " )";		
		createTableIfMissing(tblName, sql );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_appointment) , 
				this.getResources().getString(R.string.tc_appointment_title) , 
				"TEXT", "''" );
		
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_user) , 
				this.getResources().getString(R.string.tc_user_address) , 
				"TEXT", "''" );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_servant) , 
				this.getResources().getString(R.string.tc_rdb_id) , 
				"INTEGER", "-1" );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_user) , 
				this.getResources().getString(R.string.tc_rdb_id) , 
				"INTEGER", "-1" );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_appointment) , 
				this.getResources().getString(R.string.tc_rdb_id) , 
				"INTEGER", "-1" );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_cuphoto) , 
				this.getResources().getString(R.string.tc_rdb_id) , 
				"INTEGER", "-1" );
		
		//config data
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_dev1) , "" );
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_dev2) , "" );
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_lastSyncTs) , "-1" );
		
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_use_as_label) , 
				""+this.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME) );
		
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_view_days) , "7" );	 //7 days		
		
		
		// The default backup path is built from the external storage root and the files directory
		// name.
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_bcp_path),
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + 
						this.getResources().getString(R.string.app_defaultFilesDirName)    );
		
		// useGsm defaults to Y only when the device reports telephony. CreateUserActivity reads
		// this flag to show or hide its call and SMS buttons.
		String useGsmVal = "N";
		if (CallReceiver.hasTelephony(context)) {
			useGsmVal="Y";	
		}
		putConfigIfAbsent( this.getResources().getString( R.string.app_cfg_param_useGsm), useGsmVal );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_appointment) , 
				this.getResources().getString(R.string.tc_reminder_minutes) , 
				"INTEGER", "-1" );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_appointment) , 
				this.getResources().getString(R.string.tc_reminder_mode) , 
				"INTEGER", "-1" );
		
		putConfigIfAbsent( this.getResources().getString( R.string.appCfg_rmdToneName), "" );
		putConfigIfAbsent( this.getResources().getString( R.string.appCfg_rmdToneUriStr), "" );
		
		// On every start, each appointment in the NO_ACK state is moved to the OK state.
		updateRow (
				this.getResources().getString( R.string.db_tbl_appointment ),
				this.getResources().getString(R.string.tc_appointment_state) ,
				this.getResources().getInteger(R.integer.APPOINTMENT_STATE_NO_ACK)+"",
				null,
				this.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
				null
				);
		
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_appointment) , 
				this.getResources().getString(R.string.tc_rsv_progress_note) , 
				"TEXT", "''" );

		
		tblName = this.getResources().getString(R.string.db_tbl_todotask);
		 sql = "CREATE TABLE " + tblName 					
				+ "(" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ getResources().getString(R.string.tc_todotask_due_ts) + " DATE DEFAULT -1," 
				
				+ getResources().getString(R.string.tc_todotask_rsv_id) + " INTEGER DEFAULT -1," 
				+ getResources().getString(R.string.tc_todotask_subitem_id) + " INTEGER DEFAULT -1," 
				+ getResources().getString(R.string.tc_todotask_subitem_type) + " INTEGER DEFAULT -1," 
				
				+ getResources().getString(R.string.tc_todotask_done) + " INTEGER DEFAULT 0," 
				+ getResources().getString(R.string.tc_todotask_done_ts) + " DATE DEFAULT -1," 
				
				+ getResources().getString(R.string.tc_todotask_title) + " TEXT DEFAULT ''," 
				+ getResources().getString(R.string.tc_todotask_desc) + " TEXT DEFAULT ''," 
				
				+ getResources().getString(R.string.tc_todotask_progress) + " TEXT DEFAULT ''," 
				+ getResources().getString(R.string.tc_create_ts) + " DATE DEFAULT -1," 
				
				+ getResources().getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1" 
				
				+ " )";
		
		createTableIfMissing(tblName, sql );
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_todotask) , 
				this.getResources().getString(R.string.tc_create_ts) , 
				"DATE", "-1" );
		
		
		
		
		addColumnIfMissing( this.getResources().getString(R.string.db_tbl_appointment) , 
			this.getResources().getString(R.string.tc_sms_reminder_mode) , 
			"INTEGER", "-1" );
		
		boolean b1 = this.putConfigIfAbsent( this.getResources().getString( R.string.appCfg_rmdVolume), "5" );//volume
		
		// Runs after the reminder_mode column has been added, because it writes that column.
		updateReminderModes();
		
		return b1;
	}
	
	/** converts the old reminder minutes of appointments into reminder modes and marks them as converted (-99). */
	public void updateReminderModes() {
		// One ContentValues is reused and cleared for each appointment, so no column carries over
		// from one update to the next.
		ContentValues itemValues = new ContentValues();
		ArrayList<ContextHolder> aData = AppointmentQuery.getAppointments(-9999, context, dbHelper);
		if( aData !=null ) {
			for(ContextHolder ch:aData) {
				ContentValues cv1 = ( ch.getValues() );
				// Minutes map to modes as follows: 5 gives 1, 6 to 29 give 2, 30 to 59 give 3, 60
				// to 119 give 4, 120 to 239 give 5, and 240 or more give 6. For example, 45
				// becomes mode 3. Values 1 to 4 get no mode but are still marked. Zero or below
				// are left as they are.
				int reminderMinutes = cv1.getAsInteger( context.getString( R.string.tc_reminder_minutes) );
				if(reminderMinutes!=-99) {
					if(reminderMinutes>0) {
						itemValues.clear();
						if(reminderMinutes==5) {
							itemValues.put(context.getString( R.string.tc_reminder_mode), 1);
						} else if (reminderMinutes>5 && reminderMinutes<30) {
							itemValues.put(context.getString(  R.string.tc_reminder_mode), 2);
						} else if (reminderMinutes>=30 && reminderMinutes<60) {
							itemValues.put(context.getString(  R.string.tc_reminder_mode), 3);
						} else if (reminderMinutes>=60 && reminderMinutes<120) {
							itemValues.put(context.getString(  R.string.tc_reminder_mode), 4);
						} else if (reminderMinutes>=120 && reminderMinutes<240) {
							itemValues.put(context.getString( R.string.tc_reminder_mode), 5);
						} else if (reminderMinutes>=240) {
							itemValues.put(context.getString( R.string.tc_reminder_mode), 6);
						}
						itemValues.put(context.getString( R.string.tc_reminder_minutes), -99);
						AppointmentQuery.updateAppointment( ch.getId(), itemValues, context, dbHelper );
					}
				}
			}
		}
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
		// Whatever screen this activity started, its return closes the start screen.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLang = getIntent().getStringExtra("start_lang"); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_start_activity);
		
		//get version
		
		PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        if (pm != null) {

            try
            {
                pi = pm.getPackageInfo(context.getPackageName(), 0);

                // Shows the package version name in label2. If the lookup fails, the label keeps
                // its layout text.
                TextView versionLabel = (TextView) findViewById(R.id.label2);
                versionLabel.setText( "v"+pi.versionName );
            }
            catch (PackageManager.NameNotFoundException e)
            {
            	
            }
        }
		
		appConfig = new SettingsStore( getApplicationContext() );
		dbHelper = new DatabaseHelper( context );
		
		// The task and thread are built only when not yet set; onStart starts the thread.
		if ( initTask == null) {
		initTask = new Runnable() {
			// This Handler is created while onCreate runs on the main thread, so anything posted
			// to it runs there. That keeps the permission check and screen start on the main
			// thread, while createSchema runs on the worker.
			Handler h = new Handler();
			@Override
			public void run() {
				
				createSchema();
				
				// Taken right after createSchema finishes. The wizard test below compares it with
				// the time at which the posted step runs.
				final long prepCompleteTs = DeviceInfo.tsNow();
				
				h.post( new Runnable() {
					
					@Override
					public void run() {
						
						//check location permission
						int result = PackageManager.PERMISSION_DENIED;
						// On Android 6 and later, the coarse location permission is checked and
						// requested if missing. In that case result stays denied, so the
						// permission screen opens below. Older versions grant it at install and
						// are counted as granted.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

							int LOCATION_PERMISSION_REQUEST_CODE = 1020;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								  result = context.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION );
							      if (result != PackageManager.PERMISSION_GRANTED) {
							    	  requestPermissions( 
							    			  new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 
							    			  LOCATION_PERMISSION_REQUEST_CODE );
					     		} 
							}
						
						} else {
							result = PackageManager.PERMISSION_GRANTED;//not needed
						}
						
						boolean isFirstRun = false;
						//an empty user table means first run
						Cursor isEmptyCur1 = dbHelper.getReadableDatabase().query( getResources().getString(R.string.db_tbl_user), 
								new String[] { "_id" }, null, null, 
								null, null, null, "1" );
						if(isEmptyCur1!=null) {
							if ( ! isEmptyCur1.moveToFirst() ) {
								isFirstRun = true;
							}
							isEmptyCur1.close();
						}
						Intent intent;
						if(result==PackageManager.PERMISSION_GRANTED) {
							// The wizard opens only on a first run where
							// diffInMinutes of now and prepCompleteTs exceeds 1.
							if(DeviceInfo.diffInMinutes(DeviceInfo.tsNow(),prepCompleteTs)>1 && isFirstRun ) {
								intent = new Intent(context, AppConfigActivity.class);
								int a = getResources().getInteger(R.integer.CONFIG_WIZARD_ACTIVITY_ID); 
								intent.putExtra("start_lang", startLang);
								startActivityForResult(intent, a );
							} else {
								intent = new Intent(context, CsAppMl21Activity.class);
								int a = getResources().getInteger(R.integer.WELCOME_ACTIVITY_ID); 
								intent.putExtra("start_lang", startLang);
								startActivityForResult(intent, a );
							}
						} else {
							//ask permission
							intent = new Intent(context, GrantPermissionsSc4Activity.class);
							int a = getResources().getInteger(R.integer.CONFIG_WIZARD_ACTIVITY_ID); 
							intent.putExtra("start_lang", startLang);
							startActivityForResult(intent, a );
						}
					}
				});
				
			}
		};
		}
		
		

		if ( initThread == null) {
			initThread = new Thread( initTask ); 
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The thread is started only when it is NEW or TERMINATED. A terminated Thread cannot be
		// restarted, so if a later start comes after the init run has finished, start throws and
		// the catch closes this activity.
		if ( initThread.getState() != Thread.State.RUNNABLE && 
				initThread.getState() != Thread.State.WAITING && 
				initThread.getState() != Thread.State.TIMED_WAITING && 
				initThread.getState() != Thread.State.BLOCKED
				) {
			try {
				initThread.start();
			} catch (Exception e) {
				finish();
			}
		}
	}
	
	@Override
	 public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus); 
	}

}
