/*
 * Builds its rows in code inside a ScrollView. For each servant row, in const id order, it adds an
 * EditText holding the current name on a ServantColors background. It records the row id and that
 * field at the same index of servantIds and nameEdits. Save walks both lists together, trims each
 * name, updates the matching row and finishes; leaving any other way writes nothing.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Renames the services: one name field per servant row, in the service's colour. Save writes
 * every name and closes, back closes without saving.
 */
public class CustomerGroupsActiivity extends Activity {

	/**
	 * Index i here and index i in nameEdits belong to the same servant, because both are filled in
	 * the same loop step.
	 */
	ArrayList<Long> servantIds = new ArrayList<Long>();
	ArrayList<EditText> nameEdits = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout rows = new LinearLayout(this);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(rows);
		setContentView(scroll);

		String[] columns = new String[]{ "_id",
				getResources().getString(R.string.tc_servant_const_id),
				getResources().getString(R.string.tc_servant_name)
		};

		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		Cursor c1 = dbHelper.getReadableDatabase().query(getResources().getString(R.string.db_tbl_servant),
				columns, null, null, null, null, getResources().getString(R.string.tc_servant_const_id));
		while (c1.moveToNext()) {
			EditText nameEdit = new EditText(this);
			nameEdit.setSingleLine(true);
			nameEdit.setText(c1.getString(c1.getColumnIndex(getResources().getString(R.string.tc_servant_name))));
			nameEdit.setBackgroundResource(ServantColors.getBackgroundResource(getApplicationContext(),
					c1.getInt(c1.getColumnIndex(getResources().getString(R.string.tc_servant_const_id)))));
			rows.addView(nameEdit);

			servantIds.add(c1.getLong(c1.getColumnIndex("_id")));
			nameEdits.add(nameEdit);
		}
		c1.close();
		dbHelper.close();

		Button saveBtn = new Button(this);
		saveBtn.setText("Save");
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNames();
				finish();
			}
		});
		rows.addView(saveBtn);
	}

	void saveNames() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		ContentValues itemValues = new ContentValues();
		for (int i = 0; i < servantIds.size(); i++) {
			// One ContentValues is reused and cleared on each pass, so only the name column is
			// written.
			itemValues.clear();
			itemValues.put(getResources().getString(R.string.tc_servant_name), nameEdits.get(i).getText().toString().trim());
			// Every name is written whether it changed or not; a field left empty stores an empty
			// string.
			dbHelper.getWritableDatabase().update(getResources().getString(R.string.db_tbl_servant), itemValues,
					"_id = ?", new String[]{ servantIds.get(i) + "" });
		}
		dbHelper.close();
	}
}
