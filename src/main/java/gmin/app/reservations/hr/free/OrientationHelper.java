/*
 * Locks an activity to the orientation it is shown in now, and releases that lock later.
 * applyScreenOrientation compares the configuration's orientation with the display's current
 * rotation. From that it tells displays whose rotation 0 is landscape from those whose rotation 0
 * is portrait. It then picks the fixed orientation that matches the rotation. unlockOrientation
 * hands the choice back to the system.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationHelper {
    
    // Lock the activity to its current screen orientation
    public static void applyScreenOrientation (Activity activity) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Configuration displayConfig = activity.getResources().getConfiguration();
            
            // Keep the same configuration when the screen is rotated
            int deviceDefaultOrientation = windowManager.getDefaultDisplay().getRotation();
            // deviceDefaultOrientation holds the current rotation from getRotation. This test is
            // true for landscape at rotation 0 or 180, or portrait at 90 or 270, meaning rotation
            // 0 of this display is landscape. Example: landscape at ROTATION_0 locks to
            // SCREEN_ORIENTATION_LANDSCAPE.
            if ((displayConfig.orientation == Configuration.ORIENTATION_LANDSCAPE 
                    && (deviceDefaultOrientation == Surface.ROTATION_0
                    || deviceDefaultOrientation == Surface.ROTATION_180)) 
                    ||
                ((displayConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    && (deviceDefaultOrientation == Surface.ROTATION_90
                    || deviceDefaultOrientation == Surface.ROTATION_270)))) {
                switch (deviceDefaultOrientation) {
                    case Surface.ROTATION_90: 
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180: 
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
                        break;
                    case Surface.ROTATION_270:
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_0: 
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    default:
                        break;
                }
            } else { 
                // Here rotation 0 is portrait. A phone held upright at ROTATION_0 locks to
                // PORTRAIT; turned to ROTATION_90 and shown in landscape, it locks to LANDSCAPE.
                switch (deviceDefaultOrientation) {
                    case Surface.ROTATION_90:
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_0:
                        activity.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        break;
                }
            }
        }
    
    public static void unlockOrientation (Activity activity) {
         // SCREEN_ORIENTATION_UNSPECIFIED lets the system choose the orientation again, undoing
         // applyScreenOrientation.
         activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  // Unlock rotation 
    }
        
    
}
