/*
 * Builds a checklist of customers in onCreate and sends one typed message to the ticked ones. Each
 * checkbox carries its split row as its tag. sendEmail looks up the stored e-mail address by the
 * row's id, while sendSms uses the row's phone field directly. The settings read at creation
 * decide whether the SMS button is wired or hidden, and the database helper opened there is closed
 * in onDestroy.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Sends one text to the ticked customers: by e-mail to their addresses or, when the useGsm
 * setting is "Y", by SMS to their phone numbers. Both go through the system's apps.
 */
public class MassMessageActivity2 extends Activity {

	/**
	 * Opened in onCreate before loadCustomers needs it, and closed in onDestroy.
	 */
	private DatabaseHelper dbHelper = null;
	
	/**
	 * A snapshot of the config table taken once in onCreate; later setting changes are not seen
	 * until the activity is created again.
	 */
	private ContentValues configValues = null;
	
	/** One checkbox per customer row, each tagged with the row's fields (id, surname, name, phone). */
	private ArrayList<CheckBox> customerBoxes = new ArrayList<CheckBox>();
	
	Activity activity = this;
	
	private void loadCustomers() {
		
		LinearLayout rowsLayout = (LinearLayout) findViewById(R.id.mm_customer_rows);
		// Clearing both the layout and the list keeps them in step, so a second load does not
		// duplicate rows.
		rowsLayout.removeAllViews();
		customerBoxes.clear();
		
		String[] customers = UserRepository.getCustomerRows(getApplicationContext(), dbHelper);
		
		if (customers != null) {
			for (String row : customers) {
				// Rows are "id|surname|name|phone", as CustomersActivity reads them.
				String[] rowFields = row.split("[|]", -1);
				
				// The -1 limit in the split keeps trailing empty fields, so "7|X|Y|" still gives
				// four fields and gets a box; shorter rows are skipped.
				if (rowFields.length >= 4) {
					CheckBox item = new CheckBox(this);
					item.setText(rowFields[1] + " " + rowFields[2]);
					item.setTag(rowFields);
					rowsLayout.addView(item);
					customerBoxes.add(item);
				}
			}
		}
	}
	
	private String getMessage() {
		return ((EditText) findViewById(R.id.mm_message_edit)).getText().toString();
	}
	
	private void sendEmail() {
		
		ArrayList<String> addresses = new ArrayList<String>();
		
		for (CheckBox item : customerBoxes) {
			if (item.isChecked()) {
				// Field 0 is the customer id; the full user record is fetched because the e-mail
				// address is not part of the row.
				long userId = Long.parseLong(((String[]) item.getTag())[0]);
				ContentValues userValues = UserRepository.getUser(getApplicationContext(), userId);
				
				if (userValues != null) {
					String email = userValues.getAsString(getString(R.string.tc_user_email));
					if (email != null && !email.trim().equals(""))
						addresses.add(email.trim());
				}
			}
		}
		
		// Customers with no stored address or a blank one are left out; if none remain, the
		// chooser still opens with an empty recipient list.
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		mIntent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]));
		mIntent.putExtra(Intent.EXTRA_TEXT, getMessage());
		mIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(mIntent, getString(R.string.text_email)));
	}
	
	private void sendSms() {
		
		ArrayList<String> numbers = new ArrayList<String>();
		
		for (CheckBox item : customerBoxes) {
			if (item.isChecked()) {
				String telNo = ((String[]) item.getTag())[3].trim();
				if (!telNo.equals(""))
					numbers.add(telNo);
			}
		}
		
		// Numbers are joined with semicolons into one smsto URI, e.g. smsto:123;456, and the text
		// goes in the sms_body extra.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
		smsIntent.putExtra("sms_body", getMessage());
		startActivity(smsIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mass_message_act);
		
		dbHelper = new DatabaseHelper(getApplicationContext());
		configValues = SettingsStore.loadSettings(getApplicationContext());
		
		loadCustomers();
		
		((Button) findViewById(R.id.mm_email_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		
		Button smsButton = (Button) findViewById(R.id.mm_sms_btn);
		// SMS is offered only when the useGsm setting trims to "Y", as in CustomersActivity.
		if (configValues.getAsString(getString(R.string.app_cfg_param_useGsm)).trim().equals("Y")) {
			smsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendSms();
				}
			});
		} else {
			smsButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (dbHelper != null)
			dbHelper.close();
	}
}
