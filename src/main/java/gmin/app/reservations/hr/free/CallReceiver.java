/*
 * Keeps the number of the caller whose phone is ringing in static state, and offers helpers that
 * open the dialer or the SMS composer. Each broadcast reopens a call-log cursor sorted newest
 * first and registers a new CallStateListener. On RINGING that listener stores the state and the
 * incoming number. On IDLE after ringing it sets the number back to an empty string. dial and
 * sendSms start their intents only when hasTelephony reports true.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Empty at start and again after a rung call ends; holds the incoming number while the phone
     * rings.
     */
    private static String lastNumber="";
    static int callState=TelephonyManager.CALL_STATE_IDLE;
    static Cursor callLogCursor;
    static CallStateListener customPhoneListener;

    public static String getLastNumber() {
        return lastNumber;
    }




    public static void dial(Activity activity, String number)
    {
        if (hasTelephony(activity.getApplicationContext())) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            activity.startActivity(i);
        }
    }

    public static void sendSms(Activity activity, String number, String subject, String text)
    {
        if (hasTelephony(activity.getApplicationContext())) {
            Uri u = Uri.parse("smsto:" + number);
            Intent i = new Intent(Intent.ACTION_SENDTO, u);
            // The body joins subject and text with a blank line, so "Visit" and "at 10" become
            // "Visit\n\nat 10".
            i.putExtra("sms_body", subject + "\n\n" + text);
            activity.startActivity(i);
        }
    }

    public static void setLastNumber(String lastNumber) {
        CallReceiver.lastNumber = lastNumber;
    }

    public static boolean hasTelephony(Context context) {
        // When the model name contains "Emulator" or "sdk", the feature check is skipped and the
        // method returns true.
        if((Build.MODEL.contains("Emulator"))||(Build.MODEL.contains("sdk"))) {
            return true;
        }
        boolean retVal = false;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            retVal = false;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    // hasSystemFeature is looked up by reflection. A missing TelephonyManager or
                    // PackageManager, a non-Boolean result or any exception leaves the answer
                    // false.
                    Method hasSystemFeature = pm.getClass().getMethod("hasSystemFeature", new Class[] { String.class });
                    Object hasTelephonyObj = hasSystemFeature.invoke(pm, new Object[] { PackageManager.FEATURE_TELEPHONY });
                    if ((hasTelephonyObj instanceof Boolean))
                        retVal = ((Boolean)hasTelephonyObj).booleanValue();
                    else {
                        retVal = false;
                    }
                } catch (Exception e) {
                    retVal = false;
                }
            }

        }

        return retVal;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The previous cursor is closed before the shared static field is pointed at a new one.
        if (callLogCursor != null) callLogCursor.close();
        callLogCursor=context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE+" DESC");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); //TelephonyManager object
        // Each broadcast replaces the listener with a fresh one, and all listeners share the static
        // callState and lastNumber.
        if (customPhoneListener != null) telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
        customPhoneListener = new CallStateListener(this);
        telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE); //Register our listener with TelephonyManager

    }


}
