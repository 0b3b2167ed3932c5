/*
 * Turns reminder choices into codes, labels and times, and shows a dialog to pick one.
 * buttonIdToReminderCode maps each option button's view id to a code from 1 to 10, with -1 for
 * none. reminderLabel and computeReminderTime interpret those same codes. showReminderDialog
 * labels the buttons and wires each to a ReminderOptionClickListener. A click on one goes through
 * onReminderOptionClicked, which posts the code and label to the caller's Handler.Callback and
 * closes the dialog.
 */
package gmin.app.reservations.hr.free;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class ReminderDialogs {

    /**
     * Returns appTimeInMillis with seconds zeroed, moved back by the code's lead time. Codes 1 to
     * 6 subtract 5, 15, 30, 60, 120 or 240 minutes. Codes 7 to 10 move to 8:00, 11:00, 16:00 or
     * 19:00 on the previous day. Code -1 returns -1, and any other code returns the appointment
     * time with seconds zeroed. Milliseconds are not cleared. Example: 14:20:45 with code 3 gives
     * 13:50:00.
     */
    public static long computeReminderTime(int rmdCode, long appTimeInMillis) {
        Calendar c = Calendar.getInstance(); c.setTimeInMillis(appTimeInMillis);
        c.set(Calendar.SECOND, 0);  // <- ignore seconds
        switch (rmdCode) {
            case 1:
                c.add(Calendar.MINUTE, -5);
                break;
            case 2:
                c.add(Calendar.MINUTE, -15);
                break;
            case 3:
                c.add(Calendar.MINUTE, -30);
                break;
            case 4:
                c.add(Calendar.MINUTE, -60);
                break;
            case 5:
                c.add(Calendar.MINUTE, -120);
                break;
            case 6:
                c.add(Calendar.MINUTE, -240);
                break;
            case 7:
                c.add(Calendar.DAY_OF_MONTH, -1);
                c.set(Calendar.HOUR_OF_DAY, 8); c.set(Calendar.MINUTE, 0);
                break;
            case 8:
                c.add(Calendar.DAY_OF_MONTH, -1);
                c.set(Calendar.HOUR_OF_DAY, 11); c.set(Calendar.MINUTE, 0);
                break;
            case 9:
                c.add(Calendar.DAY_OF_MONTH, -1);
                c.set(Calendar.HOUR_OF_DAY, 16); c.set(Calendar.MINUTE, 0);
                break;
            case 10:
                c.add(Calendar.DAY_OF_MONTH, -1);
                c.set(Calendar.HOUR_OF_DAY, 19); c.set(Calendar.MINUTE, 0);
                break;
            default:
        }
        return (rmdCode == -1)?-1:c.getTimeInMillis();
    }
    
    /**
     * Builds the text shown for a code. For codes 7 to 10 the calendar only supplies the fixed
     * hour and minute that TimeFormatter formats, so the date shift never shows in the text. An
     * unknown code gives an empty string.
     */
    public static String reminderLabel(final Context context, int rmdCode) {
        String label = ""; 
        Calendar c = Calendar.getInstance(); c.set(Calendar.SECOND, 0); // <- ignore seconds
        // set default "No" value
        switch (rmdCode) {
            case -1: label = context.getString(R.string.text_No);
                break;
            case 1: label = "5 " + context.getString(R.string.text_unit_minutes);
                break;
            case 2: label = "15 " + context.getString(R.string.text_unit_minutes);
                break;
            case 3: label = "30 " + context.getString(R.string.text_unit_minutes);
                break;
            case 4: label = "1 " + context.getString(R.string.text_unit_hours);
                break;
            case 5: label = "2 " + context.getString(R.string.text_unit_hours);
                break;
            case 6: label = "4 " + context.getString(R.string.text_unit_hours);
                break;
            case 7:
                c.add(Calendar.DAY_OF_MONTH, -1); 
                c.set(Calendar.HOUR_OF_DAY, 8); c.set(Calendar.MINUTE, 0);
                label = TimeFormatter.formatTime(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + " " + context.getString(R.string.text_rmd_dayBefore); 
                break;
            case 8:
                c.add(Calendar.DAY_OF_MONTH, -1); 
                c.set(Calendar.HOUR_OF_DAY, 11); c.set(Calendar.MINUTE, 0);
                label = TimeFormatter.formatTime(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + " " + context.getString(R.string.text_rmd_dayBefore); break;
            case 9:
                c.add(Calendar.DAY_OF_MONTH, -1); 
                c.set(Calendar.HOUR_OF_DAY, 16); c.set(Calendar.MINUTE, 0);
                label = TimeFormatter.formatTime(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + " " + context.getString(R.string.text_rmd_dayBefore);
                break;
            case 10:
                c.add(Calendar.DAY_OF_MONTH, -1); 
                c.set(Calendar.HOUR_OF_DAY, 19); c.set(Calendar.MINUTE, 0);
                label = TimeFormatter.formatTime(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) + " " + context.getString(R.string.text_rmd_dayBefore);
            default:
        }
        return label;
    }
    
    /**
     * Large and xlarge screens get a 29 sp title; small, normal and undefined sizes keep the
     * theme's size. The cast expects the dialog to have a TextView with id android.R.id.title.
     */
    public static void adjustTitleSize(Dialog dialog) {
        if ((dialog.getContext().getResources().getConfiguration().screenLayout &   
                Configuration.SCREENLAYOUT_SIZE_MASK) ==  
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ((TextView)dialog.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
        } else {
            if ((dialog.getContext().getResources().getConfiguration().screenLayout &   
                Configuration.SCREENLAYOUT_SIZE_MASK) ==  
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
                ((TextView)dialog.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
            } else {
                if ((dialog.getContext().getResources().getConfiguration().screenLayout &   
                        Configuration.SCREENLAYOUT_SIZE_MASK) ==  
                            Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    // Do Nothing
                } else {
                    if ((dialog.getContext().getResources().getConfiguration().screenLayout &   
                            Configuration.SCREENLAYOUT_SIZE_MASK) ==  
                            Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        // Do Nothing
                    }
                }
            }
        }
        
    }
    
    /**
     * Shows the layout dlg_layout_file_id as a cancelable dialog with the given title. Button ids
     * not found in the layout are skipped. Each button that is found shows the label for its code
     * and reports a click through callback. The layout must contain R.id.dlg_cancel_btn, which
     * only dismisses the dialog.
     */
    public static void showReminderDialog(View view, String title, int dlg_layout_file_id, int[] buttonIDs, Handler.Callback callback) {
        
        String[] resDuration = view.getContext().getResources().getStringArray(R.array.res_duration_array);
        int[] RESERV_DURATIONS  = view.getContext().getResources().getIntArray(R.array.RESERV_DURATIONS);
        
        final Dialog dlg = new Dialog(view.getContext(), R.style.custom_dialog_style);
        // Set the dialog layout
        dlg.setContentView(dlg_layout_file_id);
        // Set dialog title
        dlg.setTitle(title);

        adjustTitleSize(dlg);
        
        dlg.setCancelable(true);
        dlg.show();
        
        // Set up the reminder option buttons
        for (int i=0; i < buttonIDs.length; i++) {
            int dlgButtonResId = buttonIDs[i];
            Button b = ((Button)dlg.findViewById(dlgButtonResId));
            if (b != null) {
                int reminderCode = ReminderDialogs.buttonIdToReminderCode(view.getContext(), dlgButtonResId);
                String label = ReminderDialogs.reminderLabel(view.getContext(), reminderCode);
                b.setText(label);
                b.setOnClickListener(new ReminderOptionClickListener(dlg, callback));
            }
        }
        
        ((Button)dlg.findViewById(R.id.dlg_cancel_btn)).setOnClickListener(new DialogDismissListener(dlg));
    }
    
    /**
     * Handler(callback) binds to the calling thread's Looper, so the callback runs later on that
     * thread, not inside this call. The message carries the code in arg1 and the button text in
     * obj. The method always returns true.
     */
    public static boolean onReminderOptionClicked(final View view, final Dialog dialog, final Handler.Callback callback) {
        boolean handled = false;
        Handler uiHandler = new Handler(callback);
        android.os.Message msg = new Message();
        int buttonID = view.getId();
        msg.arg1 = buttonIdToReminderCode(view.getContext(), buttonID);
        String buttonLabel  = ((Button)view).getText().toString();
        msg.obj = buttonLabel;
        uiHandler.sendMessage(msg);
        dialog.dismiss();
        handled = true;
        return handled;
    }
    
    /**
     * Codes rise with the lead time, from 5 minutes (1) up to the day-before 19:00 option (10).
     * Any other id gives -1.
     */
    static int buttonIdToReminderCode(Context context, int buttonViewId) {
        int reminderCode = -1; // none default
        switch (buttonViewId) {
            case R.id.rmd_5m: reminderCode = 1; break;
            case R.id.rmd_15m: reminderCode = 2; break;
            case R.id.rmd_30m: reminderCode = 3; break;
            case R.id.rmd_1h: reminderCode = 4; break;
            case R.id.rmd_2h: reminderCode = 5; break;
            case R.id.rmd_4h: reminderCode = 6; break;
            case R.id.rmd_1d8: reminderCode = 7; break;
            case R.id.rmd_1d11: reminderCode = 8; break;
            case R.id.rmd_1d16: reminderCode = 9; break;
            case R.id.rmd_1d19: reminderCode = 10; break;
            
            
            default:
                reminderCode = -1;
                break;
        }
        return reminderCode;
    }
}
