package gmin.app.reservations.hr.free.tdl;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import gmin.app.reservations.hr.free.DatabaseHelper;
import gmin.app.reservations.hr.free.R;

/**
 * The to-do list: one checkbox row per task of the todotask table. A title typed in and added
 * becomes a new task; ticking a task stores it as done with the time it was done.
 */
public class ToDoTasksActivity extends Activity {

	/**
	 * Created in onCreate and closed in onDestroy; the three database methods all go through it,
	 * so none of them may run before onCreate.
	 */
	private DatabaseHelper dbHelper = null;
	
	private LinearLayout rowsLayout = null;
	
	private void loadTasks() {
		
		// Clearing first keeps a reload from showing each task twice.
		rowsLayout.removeAllViews();
		
		String[] columns = new String[] { "_id", getString(R.string.tc_todotask_title), getString(R.string.tc_todotask_done) };
		// Ordering by _id shows tasks in insertion order; the indexes 0, 1 and 2 read below follow
		// the order of the columns array.
		Cursor c = dbHelper.getReadableDatabase().query(getString(R.string.db_tbl_todotask), columns,
				null, null, null, null, "_id", null);
		
		if (c.moveToFirst()) {
			do {
				// Final so the listener below can still use this row's id after the cursor has
				// moved on.
				final long taskId = c.getLong(0);
				
				CheckBox item = new CheckBox(this);
				item.setText(c.getString(1));
				// Done tasks stay ticked; ticking is the only change offered, so they cannot be
				// unticked.
				if (c.getInt(2) == 1) {
					// Disabled, so this box takes no further changes.
					item.setChecked(true);
					item.setEnabled(false);
				} else {
					item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							setTaskDone(taskId);
							// Disabling the box at once blocks any further change from writing the
							// row again, and it then looks like a done task after a reload.
							buttonView.setEnabled(false);
						}
					});
				}
				rowsLayout.addView(item);
			} while (c.moveToNext());
		}
		c.close();
	}
	
	private void addTask(String title) {
		
		ContentValues itemValues = new ContentValues();
		itemValues.put(getString(R.string.tc_todotask_title), title);
		// The done column is not written here; loadTasks treats any value other than 1 as an open
		// task.
		itemValues.put(getString(R.string.tc_create_ts), System.currentTimeMillis());
		
		dbHelper.getWritableDatabase().insert(getString(R.string.db_tbl_todotask), null, itemValues);
	}
	
	private void setTaskDone(long taskId) {
		
		ContentValues itemValues = new ContentValues();
		itemValues.put(getString(R.string.tc_todotask_done), 1);
		itemValues.put(getString(R.string.tc_todotask_done_ts), System.currentTimeMillis());
		
		// Only the row with this _id changes: done becomes 1 and done_ts the current time in epoch
		// milliseconds.
		dbHelper.getWritableDatabase().update(getString(R.string.db_tbl_todotask), itemValues,
				"_id = ?", new String[] { "" + taskId });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.todo_tasks_act);
		
		dbHelper = new DatabaseHelper(getApplicationContext());
		rowsLayout = (LinearLayout) findViewById(R.id.todo_rows);
		
		((Button) findViewById(R.id.todo_add_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText titleEdit = (EditText) findViewById(R.id.todo_title_edit);
				// Trimming means a title of only spaces counts as empty too.
				String title = titleEdit.getText().toString().trim();
				
				// An empty title adds nothing.
				if (!title.equals("")) {
					addTask(title);
					// The field is cleared before the reload so it is ready for the next task.
					titleEdit.setText("");
					loadTasks();
				}
			}
		});
		
		loadTasks();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// dbHelper is still null if onCreate stopped before creating it.
		if (dbHelper != null)
			dbHelper.close();
	}
}
