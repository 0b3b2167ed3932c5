/*
 * Has no layout of its own. onCreate asks for coarse location straight away. Whatever the answer,
 * the result callback then starts CsAppMl21Activity, passing on the start_lang extra it received,
 * and finishes.
 */
package gmin.app.reservations.hr.free;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by CsAppStartActivity when the coarse location permission is missing. Asks for it, and
 * on the answer, granted or not, opens the appointments screen and closes, which closes the start
 * screen too.
 */
public class GrantPermissionsSc4Activity extends Activity {
	
	/**
	 * Identifies the single permission request made in onCreate.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1020;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions( new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
				LOCATION_PERMISSION_REQUEST_CODE );
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Intent intent = new Intent(this, CsAppMl21Activity.class);
		// start_lang is passed on unchanged; it is null when the starting intent carried none.
		intent.putExtra("start_lang", getIntent().getStringExtra("start_lang"));
		startActivity(intent);
		finish();
	}
}
