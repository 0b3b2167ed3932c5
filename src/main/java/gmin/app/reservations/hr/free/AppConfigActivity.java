/*
 * Lets the user edit the stored settings. onCreate opens a DatabaseHelper, then loadFields fills
 * eleven text fields and two checkboxes from SettingsStore. OK first runs fieldsReadable on the
 * slot size and the two hours. It then has saveFields write each field back as one row update per
 * setting, and finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED and writes nothing.
 * The backup path button goes out to FileManagerActivity and comes back through onActivityResult,
 * and the one helper serves every save until onDestroy closes it.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Settings screen. Shows the config rows the app reads, OK writes them back into the config
 * table and returns RESULT_OK. The backup folder is picked with FileManagerActivity.
 */
public class AppConfigActivity extends Activity {

	/**
	 * Created in onCreate before any button can be pressed, because saveSetting calls it directly;
	 * closed in onDestroy.
	 */
	private DatabaseHelper dbHelper = null;
	
	/**
	 * Gives the anonymous listeners the activity to pass as the Intent and Toast context.
	 */
	Activity activity = this;
	
	/** The EditText ids, each showing the config row named at the same index of configNames. */
	private final int[] fieldIds = new int[] { R.id.cfg_time_slot_size, R.id.cfg_show_from_hour,
			R.id.cfg_show_to_hour, R.id.cfg_show_days, R.id.cfg_view_days, R.id.cfg_keep_days,
			R.id.cfg_use_as_label, R.id.cfg_language, R.id.cfg_sms_sign, R.id.cfg_bcp_path,
			R.id.cfg_email_contact_ids };
	
	/**
	 * Must stay index-aligned with fieldIds and have the same length, because both loops walk
	 * fieldIds.length and pair entry i of each array.
	 */
	private final int[] configNames = new int[] { R.string.app_cfg_param_time_slot_size, R.string.app_cfg_param_show_from_hour,
			R.string.app_cfg_param_show_to_hour, R.string.app_cfg_param_show_days, R.string.app_cfg_param_view_days, R.string.app_cfg_param_keep_days,
			R.string.app_cfg_param_use_as_label, R.string.app_cfg_param_language, R.string.app_cfg_param_sms_sign, R.string.app_cfg_param_bcp_path,
			R.string.app_cfg_param_email_contact_ids };
	
	private void loadFields() {
		
		// All settings are read at once, keyed by parameter name; a name with no entry gives null
		// from getAsString.
		ContentValues settings = SettingsStore.loadSettings(getApplicationContext());
		
		for (int i = 0; i < fieldIds.length; i++) {
			((EditText) findViewById(fieldIds[i])).setText(settings.getAsString(getString(configNames[i])));
		}
		
		// The box is checked only when the trimmed value is exactly Y; null, N or any other text
		// leaves it clear.
		String useGsm = settings.getAsString(getString(R.string.app_cfg_param_useGsm));
		((CheckBox) findViewById(R.id.cfg_use_gsm)).setChecked(useGsm != null && useGsm.trim().equals("Y"));
		
		// Stored as "true"/"false"; CreateUserActivity reads it with getAsBoolean.
		((CheckBox) findViewById(R.id.cfg_show_photo_dlg)).setChecked(
				Boolean.parseBoolean(settings.getAsString(getString(R.string.app_cfg_param_show_create_user_photo_dlg))));
	}
	
	/** Sets the value of the config row with the given name. */
	private void saveSetting(String name, String value) {
		
		ContentValues cvUpd = new ContentValues();
		cvUpd.put(getString(R.string.tc_cfg_param_value), value);
		
		// The name is bound as a parameter. update changes only rows that already exist, so a
		// setting with no config row is not created here.
		String whereClause = getString(R.string.tc_cfg_param_name) + " = ?";
		String[] whereArgs = new String[]{name};
		
		dbHelper.getWritableDatabase().update(getString(R.string.db_tbl_config), cvUpd, whereClause, whereArgs);
	}
	
	/**
	 * Each text field is saved trimmed. The checkboxes follow: GSM as Y or N, and the photo dialog
	 * flag as true or false, which is the form loadFields parses back.
	 */
	private void saveFields() {
		
		for (int i = 0; i < fieldIds.length; i++) {
			saveSetting(getString(configNames[i]), ((EditText) findViewById(fieldIds[i])).getText().toString().trim());
		}
		
		saveSetting(getString(R.string.app_cfg_param_useGsm),
				((CheckBox) findViewById(R.id.cfg_use_gsm)).isChecked() ? "Y" : "N");
		saveSetting(getString(R.string.app_cfg_param_show_create_user_photo_dlg),
				"" + ((CheckBox) findViewById(R.id.cfg_show_photo_dlg)).isChecked());
	}
	
	/** buildHours reads the slot size as a positive whole number of minutes and both hours as H:MM. */
	private boolean fieldsReadable() {
		// Integer.parseInt throws NumberFormatException on empty text, letters or decimals, and
		// zero or a negative count is refused as well; for example 15 passes, while 0 and 1.5
		// fail.
		try {
			if (Integer.parseInt(((EditText) findViewById(R.id.cfg_time_slot_size)).getText().toString().trim()) <= 0)
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		// Each hour needs one or two digits, a colon and exactly two digits, so 8:00 and 18:30
		// pass while 8 and 8:0 fail. The hour and minute ranges are not checked.
		return ((EditText) findViewById(R.id.cfg_show_from_hour)).getText().toString().trim().matches("\\d{1,2}:\\d\\d")
				&& ((EditText) findViewById(R.id.cfg_show_to_hour)).getText().toString().trim().matches("\\d{1,2}:\\d\\d");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_config);
		
		dbHelper = new DatabaseHelper(getApplicationContext());
		
		// Runs after setContentView so that findViewById can reach the fields.
		loadFields();
		
		((Button) findViewById(R.id.cfg_bcp_path_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FileManagerActivity starts at the folder passed under the bcp_path key.
				Intent intent = new Intent(activity, FileManagerActivity.class);
				intent.putExtra(getString(R.string.app_cfg_param_bcp_path),
						((EditText) findViewById(R.id.cfg_bcp_path)).getText().toString());
				// onActivityResult matches this same request code to recognise the folder picker's
				// answer.
				startActivityForResult(intent, getResources().getInteger(R.integer.FILE_MANAGER_ACTIVITY_ID));
			}
		});
		
		((Button) findViewById(R.id.cfg_sms_log_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, LogViewActivity.class));
			}
		});
		
		((Button) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values the appointments screen can't read are refused, so it can still open.
				if (!fieldsReadable()) {
					Toast.makeText(activity, R.string.alert_bad_settings, Toast.LENGTH_SHORT).show();
					return;
				}
				// Saving happens only after validation has passed, and setResult comes before
				// finish so the caller receives RESULT_OK.
				saveFields();
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		
		((Button) findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing typed on the screen is written; the caller sees RESULT_CANCELED.
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// FileManagerActivity returns the chosen folder under the bcp_path key.
		if (requestCode == getResources().getInteger(R.integer.FILE_MANAGER_ACTIVITY_ID) && resultCode == RESULT_OK) {
			((EditText) findViewById(R.id.cfg_bcp_path)).setText(
					data.getStringExtra(getString(R.string.app_cfg_param_bcp_path)));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// dbHelper is still null if onCreate never reached the line that creates it.
		if (dbHelper != null)
			dbHelper.close();
	}
}
