/*
 * Follows the creation of a customer by starting the photo capture screen for a result.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.Intent;

/**
 * What follows the creation of a customer: a photo of the customer.
 */
public class NewUserActions {

	/**
	 * Opens CameraActivity for the customer. Its return reaches the activity's onActivityResult
	 * under CAMERA_REQUEST_ACTIVITY_ID.
	 */
	public static void onUserCreated(long userDbId, Activity activity, DatabaseHelper dbHelper) {
		Intent i = new Intent(activity, CameraActivity.class);
		// The new customer's row id travels in the user_db_id extra so the camera screen knows
		// which customer it is for.
		i.putExtra("user_db_id", userDbId);
		activity.startActivityForResult(i, activity.getResources().getInteger(R.integer.CAMERA_REQUEST_ACTIVITY_ID));
	}
}
