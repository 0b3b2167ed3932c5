/*
 * Starts the system camera with a target file named from the customer id and the current time, for
 * example cu42_ plus the milliseconds and .jpg for customer 42. onSaveInstanceState keeps that
 * path so a recreated activity can still record it. onActivityResult either inserts a cuphoto row
 * and returns RESULT_OK, or deletes the file and returns RESULT_CANCELED. In both cases the
 * activity then finishes.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo of the customer named by the "user_db_id" extra with the system camera. The
 * picture goes to a file in the app's external pictures folder, and on OK a cuphoto row links it
 * to the customer.
 */
public class CameraActivity extends Activity {

	long userDbId;
	String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before the recreation check so it is set on both paths; without the extra it falls
		// back to UNKNOWN_ID.
		userDbId = getIntent().getLongExtra("user_db_id", getResources().getInteger(R.integer.UNKNOWN_ID));

		// Recreated while the camera was open: the camera is already writing to the saved path.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photo_path");
			// Returning here keeps a second camera launch from starting over the one already open.
			return;
		}

		File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"cu" + userDbId + "_" + System.currentTimeMillis() + ".jpg");
		photoPath = photoFile.getAbsolutePath();

		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(i, getResources().getInteger(R.integer.CAMERA_REQUEST_ACTIVITY_ID));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			ContentValues itemValues = new ContentValues();
			itemValues.put(getResources().getString(R.string.tc_cuphoto_cuId), userDbId);
			itemValues.put(getResources().getString(R.string.tc_cuphoto_fname), photoPath);

			DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
			// insertOrThrow throws SQLException on failure instead of returning -1.
			dbHelper.getWritableDatabase().insertOrThrow(getResources().getString(R.string.db_tbl_cuphoto), null, itemValues);
			dbHelper.close();
			setResult(RESULT_OK);
		} else {
			// nothing taken: drop the empty file the camera may have left
			new File(photoPath).delete();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
