/*
 * Builds the screen in code as a vertical LinearLayout inside a ScrollView, with one button per
 * servant row in const id order. Each button takes its background from ServantColors, keyed by
 * const id, and its label joins surname and name. The click listener captures the row id in a
 * final local, so each button returns its own servant.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Lists the services as buttons in their colours. A tap returns RESULT_OK with the service's row
 * id as "servant_db_id".
 */
public class ChooseServiceActivity extends Activity {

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
				getResources().getString(R.string.tc_servant_surname),
				getResources().getString(R.string.tc_servant_name)
		};

		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		Cursor c1 = dbHelper.getReadableDatabase().query(getResources().getString(R.string.db_tbl_servant),
				columns, null, null, null, null, getResources().getString(R.string.tc_servant_const_id));
		// On a fresh cursor moveToNext goes to the first row, so the loop covers every row. An
		// empty table adds no buttons.
		while (c1.moveToNext()) {
			final long servantId = c1.getLong(c1.getColumnIndex("_id"));

			Button b = new Button(this);
			b.setBackgroundResource(ServantColors.getBackgroundResource(getApplicationContext(),
					c1.getInt(c1.getColumnIndex(getResources().getString(R.string.tc_servant_const_id)))));
			b.setTextColor(Color.WHITE);
			b.setText(c1.getString(c1.getColumnIndex(getResources().getString(R.string.tc_servant_surname)))
					+ c1.getString(c1.getColumnIndex(getResources().getString(R.string.tc_servant_name))));
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("servant_db_id", servantId);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			rows.addView(b);
		}
		c1.close();
		// The buttons keep only the copied ids and not the cursor, so both can be closed once the
		// loop ends.
		dbHelper.close();
	}
}
