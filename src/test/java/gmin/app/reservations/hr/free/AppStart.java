/*
 * Walks one launch path from start to finish and prints what each screen shows instead of
 * asserting anything. It registers a contacts provider stub and sets up the start screen. It then
 * waits for the start screen's init thread and drains the main looper so the next started intent
 * is recorded. If that intent names the permission screen, the location permission is granted and
 * the result is fed back; either way, the appointments screen is built from the resulting intent
 * and its date button, day headers, hour rows and top-left button are printed.
 */
package gmin.app.reservations.hr.free;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches the app under Robolectric as a phone would, follows it
 * from the start screen through the permission screen to the appointments screen, and prints
 * what that screen shows. Not a test (surefire's name patterns leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Registered before any screen is built, so contacts queries made during start-up find a
		// provider.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		ActivityController<CsAppStartActivity> start = Robolectric.buildActivity(CsAppStartActivity.class).setup();
		System.out.println("Start screen: " + ((TextView) start.get().findViewById(R.id.label2)).getText());
		// The next started activity is recorded only after the init thread ends and the work it
		// posted to the main looper has run.
		start.get().initThread.join();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(start.get()).getNextStartedActivity();
		System.out.println("Start opens: " + next.getComponent().getShortClassName());
		Activity shown = start.get();
		// The start screen opens either the permission screen or the appointments screen; both
		// branches leave next as the intent CsAppMl21Activity is built from.
		if (next.getComponent().getClassName().equals(GrantPermissionsSc4Activity.class.getName())) {
			// the user allows the location permission on the system's prompt
			GrantPermissionsSc4Activity grant = Robolectric.buildActivity(GrantPermissionsSc4Activity.class, next).setup().get();
			shadowOf(grant.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
			// The callback is called directly with request code 1020 and a granted result, after
			// the shadow application already holds the permission, so the screen moves on as if
			// the prompt had been answered.
			grant.onRequestPermissionsResult(1020, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });
			next = shadowOf(grant).getNextStartedActivity();
			System.out.println("Permission screen opens: " + next.getComponent().getShortClassName());
		}
		CsAppMl21Activity main = Robolectric.buildActivity(CsAppMl21Activity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Appointments screen");
		System.out.println("  date button: " + ((Button) main.findViewById(R.id.date_buttonH)).getText());
		System.out.println("  day headers: " + texts((ViewGroup) main.findViewById(R.id.days_header)));
		System.out.println("  hour rows:   " + texts((ViewGroup) main.findViewById(R.id.hours)));
		System.out.println("  top-left:    " + ((Button) main.findViewById(R.id.hour_btns_topSpare)).getText());
	}

	/**
	 * Joins the text of every TextView under group depth-first with " | " between pieces, so
	 * buttons count too; a nested group adds its own joined text as one piece and other views are
	 * skipped. A header of two TextViews "A" and "B" gives "A | B".
	 */
	private static String texts(ViewGroup group) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) {
				sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
			} else if (v instanceof ViewGroup) {
				sb.append(sb.length() > 0 ? " | " : "").append(texts((ViewGroup) v));
			}
		}
		return sb.toString();
	}
}
