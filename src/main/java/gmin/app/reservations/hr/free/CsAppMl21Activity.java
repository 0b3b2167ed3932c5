/*
 * Runs the main day-schedule screen. It shows one button per time slot for the selected date, a
 * strip of appointments parked in the cache state, and a footer with details of a tapped
 * appointment, all read from SQLite tables whose names come from string resources. The arrows, the
 * date picker and results from other activities change selectedYear, selectedMonth and
 * selectedDay, then call buildHours, which rebuilds the slot list and passes the date to the
 * CalendarLayoutBuilder for the appointment columns. Popups store the tapped button in the static
 * selectedView, and the menu handlers read it back to move, copy, acknowledge, delete or contact
 * that appointment. onStart reloads settings and rebuilds everything; onDestroy purges expired
 * rows before closing the database helper.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr.free.rmd.ReminderService;
import gmin.app.reservations.hr.free.shape.HourButton;

import java.util.Calendar;
import java.util.Locale;

/**
 * Lifecycle order matters here. onCreate reads sizes, fixes the initial date and creates the
 * database helper. onStart builds a fresh CalendarLayoutBuilder and redraws the cache strip and
 * hour list each time the screen becomes visible. onDestroy removes expired appointments while the
 * helper is still open and only then closes it.
 */
public class CsAppMl21Activity extends Activity {

    /**
     * Set in onCreate from the screen size class: 16 and 20 by default, 34 and 40 on extra-large
     * screens.
     */
    private int smallGridSize;
    private int largeGridSize;
    /**
     * Paused in onPause, resumed in onResume and destroyed in onDestroy, matching the activity
     * lifecycle.
     */
    private AdView adView;
    private LinearLayout dayReservationsLayout;
    private LinearLayout hoursLayout;
    /**
     * Pixel height read from a dimension resource in onCreate. buildHours unboxes it for every
     * slot row and onStart hands it to the controller, so both must run after onCreate has set it.
     */
    private Integer itemMinHeight = null; 
    /**
     * Stays null in the code shown.
     */
    private Integer pendingHeight = null; 
    /**
     * Created in onCreate, so it is bound to the main thread's looper.
     */
    private Handler uiHandler = null; 
 
    /**
     * Holds the "to_time" extra returned by the search and month screens; an empty string means no
     * time was chosen.
     */
    String selectedTime = "";   
    
    /**
     * Cached snapshot of the config table, keyed by parameter-name resources. It is reloaded in
     * onCreate, onStart and saveViewDays. Many methods unbox values from it directly, so the keys
     * they read are expected to be present.
     */
    ContentValues settingsValues = null;    
    /**
     * Captured in onCreate so that onStart can read its "start_lang" extra.
     */
    Intent startIntent = null;
    OrientationEventListener orientationListener = null;
    
    
    /**
     * Changes how many days the controller shows and stores that count in the config table. The
     * settings snapshot is then reloaded, so later reads of the view-days key see the new value.
     */
    void saveViewDays(int viewD) {
        viewDays = viewD;
        
        // The field and the controller change first, so the current screen can use the new count
        // even before the row is written.
        this.dayController.setVisibleDays(viewDays);
        
        String tblName = "";
        ContentValues cvUpd = new ContentValues();
                
        tblName = getResources().getString(R.string.db_tbl_config);
        cvUpd.clear();
        cvUpd.put(getResources().getString(R.string.tc_cfg_param_name), getResources().getString(R.string.app_cfg_param_view_days));
        cvUpd.put(getResources().getString(R.string.tc_cfg_param_value), "" + viewDays);
        
        // The config row is matched by its parameter name. update only changes a row that already
        // exists, and loadViewDays inserts that row with the default 7 when it is missing.
        String whereClause = getApplicationContext().getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        String[] whereArgs = new String[]{getApplicationContext().getResources().getString(R.string.app_cfg_param_view_days)};        
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(tblName, cvUpd, whereClause, whereArgs);                    
        // The snapshot is reloaded after the write; without this, settingsValues would still hold
        // the old view-days value.
        settingsValues = SettingsStore.loadSettings(getApplicationContext());            

    }
    
    
    /**
     * Turns the keep-days setting into a number of days for the purge in onDestroy. For example,
     * "WEEK" gives 7 and "MONTH" gives 31. Any text other than the five checked values leaves the
     * result at 0.
     */
    private int getKeepDays() {
        String timeVal = "";

        int numOfDays = 0;
        
        timeVal = settingsValues.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_keep_days));
        if (timeVal.equals("DAY"))
        	numOfDays = 1;
        
        if (timeVal.equals("WEEK"))    
            numOfDays = 7;
        
        if (timeVal.equals("MONTH"))
            numOfDays = 31;
        
        if (timeVal.equals("YEAR"))    
            numOfDays = 365;
        
        // "ALWAYS" is passed to the purge as -1.
        if (timeVal.equals("ALWAYS"))    
            numOfDays = -1;
        
        return numOfDays;
    }
    
    
    /**
     * Deletes every appointment row whose year, month, day, hour and minute all equal the
     * arguments. The month is stored in the same 0-based form Calendar uses. The method returns
     * true whether or not any row matched.
     */
    private boolean deleteAppointmentByDate(int y, int m, int d, int h, int min) {

        // The "RM" action is sent before the delete and the "ST" action after it, so the reminder
        // service is told on both sides of the table change.
        ReminderService.dispatchAction(getApplicationContext(), "RM", "");
        
        String appointmentTblName = getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
        
        
        String[] chkColS = { 
        		getApplicationContext().getResources().getString(R.string.tc_appointment_year),
                getApplicationContext().getResources().getString(R.string.tc_appointment_month),
                getApplicationContext().getResources().getString(R.string.tc_appointment_day), 
                getApplicationContext().getResources().getString(R.string.tc_appointment_hour),
                getApplicationContext().getResources().getString(R.string.tc_appointment_minute)
                
        };
        
        String[] chkColValS = {
                "" + y,
                "" + m,
                "" + d,
                "" + h,
                "" + min                
        };      
        
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The placeholders bind in the order year, month, day, hour, minute. That order must match
        // chkColValS below.
        String whereStr = "appointment_year == ? AND " + "appointment_month == ? AND " + "appointment_day == ? AND " + "appointment_hour == ? AND " + "appointment_minute == ?";
        db.delete(appointmentTblName, whereStr, chkColValS);
        
        
        ReminderService.dispatchAction(getApplicationContext(), "ST", "");
        
        return true;
    }
    
    

    /**
     * Removes one appointment row by its _id. Like deleteAppointmentByDate, it sends "RM" to the
     * reminder service before the delete and "ST" after it.
     */
    void deleteAppointment(long appointmentId) {
        ReminderService.dispatchAction(getApplicationContext(), "RM", "");
        String appointmentTblName = getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
        ContentValues cvNew = new ContentValues();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        // Before the delete, the connection's user_version is set to 1, its locale to the device
        // default, and locking is enabled.
        db.setVersion(1);
        db.setLocale(Locale.getDefault());
        db.setLockingEnabled(true);       
        
        String whereStr = "_id = ?";        
        String[] whereValS = { "" + appointmentId };
        
        db.delete(appointmentTblName, whereStr, whereValS);
        
        ReminderService.dispatchAction(getApplicationContext(), "ST", "");
    }
    
    /**
     * Finds the phone number for an appointment in two lookups. It first reads the user id from
     * the appointment row, then reads the tel_no column from the user row with that _id. It
     * returns null when either row is missing or the stored number is null.
     */
    private String getUserPhone(long appointmentId) {
        String appointmentTblName   = getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
        String userTblName          = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        
        String[] appointmentWhereArgs   = {""+appointmentId};
        ContentValues cvNew             = new ContentValues();      
        String[] cols                   = {getApplicationContext().getResources().getString(R.string.tc_appointment_user_id)};
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cAppointment = db.query(appointmentTblName, cols,  "_id = ?", appointmentWhereArgs, null, null, null, null);
        String phone = null;

        if ( cAppointment.moveToFirst() ) {
            long userId = cAppointment.getLong(cAppointment.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_user_id)));
            String[] userWhereArgs  = {""+userId};      
            // The one-element projection array is reused: its single column is switched from the
            // appointment's user id to the user's phone column for the second query.
            cols[0]                 = getApplicationContext().getResources().getString(R.string.tc_user_tel_no);
            Cursor cUser            = db.query(userTblName, cols, "_id = ?", userWhereArgs, null, null, null, null);
            
            if (cUser.moveToFirst()) {
                phone = cUser.getString(cUser.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_tel_no)));
            }
            cUser.close();
        }
        cAppointment.close();
        
        return phone;
    }
    
    /**
     * Reads one user row by _id into a new ContentValues holding the phonebook id, name, surname,
     * phone and note. When no row matches, an empty set is returned rather than null, so callers
     * then get null from getAsString.
     */
    private ContentValues getUserValues(long Id) {
        ContentValues cvUser = new ContentValues();
        String userTblName   = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        
        String[] sel = {"_id",getApplicationContext().getResources().getString(R.string.tc_user_phonebook_id),
                getApplicationContext().getResources().getString(R.string.tc_user_name),
                getApplicationContext().getResources().getString(R.string.tc_user_surname),
                getApplicationContext().getResources().getString(R.string.tc_user_tel_no),
                getApplicationContext().getResources().getString(R.string.tc_user_note)};
        
        String[] selWhere = {"" + Id};

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(userTblName, sel, "_id = ?", selWhere, null, null, null, null);
        
        if ( c.moveToFirst() ) {
            // _id is selected but not copied into the result, so the returned values carry only
            // these five fields.
            cvUser.put(getApplicationContext().getResources().getString(R.string.tc_user_phonebook_id), c.getInt(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_phonebook_id))));
            cvUser.put(getApplicationContext().getResources().getString(R.string.tc_user_name), c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_name))));
            cvUser.put(getApplicationContext().getResources().getString(R.string.tc_user_surname), c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_surname))));
            cvUser.put(getApplicationContext().getResources().getString(R.string.tc_user_tel_no), c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_tel_no))));
            cvUser.put(getApplicationContext().getResources().getString(R.string.tc_user_note), c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_note))));
        }
        c.close();
        
        return cvUser;
    }
    
    
    /**
     * Reads a servant's _id and const id by row id. An empty ContentValues is returned when no row
     * matches; fillFooter unboxes the const id from it.
     */
    private ContentValues getServantValues(long Id) {
        ContentValues cvServant = new ContentValues();
        String servantTblName = getApplicationContext().getResources().getString(R.string.db_tbl_servant);
        
        String[] sel = {"_id", getApplicationContext().getResources().getString(R.string.tc_servant_const_id)};
        String[] selWhere = {"" + Id};

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(servantTblName, sel, "_id = ?", selWhere, null, null, null, null);

        if ( c.moveToFirst() ) {
        	cvServant.put("_id", c.getInt(c.getColumnIndex("_id")));
        	cvServant.put(getApplicationContext().getResources().getString(R.string.tc_servant_const_id),
        			c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_servant_const_id))));
        }
        c.close();
        
        return cvServant;
    }
    


    /**
     * Enlarges the title to 27sp on large and extra-large screens by masking screenLayout with
     * SCREENLAYOUT_SIZE_MASK. Normal, small and undefined sizes keep the dialog's default title
     * size. The dialog must already have its content and title set, because this looks up
     * android.R.id.title.
     */
    public void setDialogTitleSize(Dialog dialog) {
        if ( (dialog.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            TextView textView = (TextView)dialog.findViewById(android.R.id.title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
        }
        else
        if ( (dialog.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
            TextView textView = (TextView)dialog.findViewById(android.R.id.title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
        }
        else
        if ( (dialog.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ) {                                 
        }
        else {
            int dialogType = dialog.getContext().getResources().getConfiguration().screenLayout;
        }       
    }
    
    
    /**
     * Writes the visible date range onto the date button. One visible day shows the weekday, day,
     * month and year. A wider range shows the month and year, adding a second month and year when
     * the range ends in a different month.
     */
    void updateDateButton() {
        Button dateButton = (Button)findViewById(R.id.date_buttonH);
        
        Calendar cDay = Calendar.getInstance();
        cDay.set(Calendar.YEAR, selectedYear);
        cDay.set(Calendar.MONTH, selectedMonth);
        cDay.set(Calendar.DAY_OF_MONTH, selectedDay);
        cDay.set(Calendar.HOUR_OF_DAY, 1);
       
        String dateStr = "";        
        // The month is tested after adding the visible-day count. For example, day 28 of a 31-day
        // month plus 7 days lands on day 4 of the next month, so the label reads "<month> <year> /
        // <next month> <year>".
        if ( dayController.getVisibleDays() == 1 )
            dateStr = String.format(Locale.getDefault(), "%ta %te %tb %tY", cDay, cDay, cDay, cDay);
        else {
            dateStr = String.format(Locale.getDefault(), "%tb %tY", cDay, cDay);
            cDay.add(Calendar.DAY_OF_MONTH, dayController.getVisibleDays());
            if ( cDay.get(Calendar.MONTH) != selectedMonth )
                dateStr += " / " + String.format(Locale.getDefault(), "%tb %tY", cDay, cDay);
        }
             
        dateButton.setText(dateStr);
    }
    
    
    /**
     * Rebuilds the cache strip from every appointment row in the in-cache state. Each row becomes
     * an AppointmentButton carrying its row id, servant id and duration, labelled by the
     * configured label type. The method returns true.
     */
    private boolean refreshCacheItems() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.cache_layout);

        // Old buttons are cleared first, so repeated calls after moves or copies do not leave
        // duplicate entries.
        ll.removeAllViews();
        
        String tblName = getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
        
        String[] colS = {  
        		"_id",
                getApplicationContext().getResources().getString(R.string.tc_appointment_year),
                getApplicationContext().getResources().getString(R.string.tc_appointment_month),
                getApplicationContext().getResources().getString(R.string.tc_appointment_day),
                getApplicationContext().getResources().getString(R.string.tc_appointment_hour),
                getApplicationContext().getResources().getString(R.string.tc_appointment_minute),
                getApplicationContext().getResources().getString(R.string.tc_appointment_duration),
                getApplicationContext().getResources().getString(R.string.tc_appointment_servant_id),
                getApplicationContext().getResources().getString(R.string.tc_appointment_user_id),
                getApplicationContext().getResources().getString(R.string.tc_appointment_state),
                getApplicationContext().getResources().getString(R.string.tc_appointment_title),
                getApplicationContext().getResources().getString(R.string.tc_appointment_note)};
        
        // Rows are selected only by state; their date columns are not filtered here.
        String[] chkColValS = { "" + getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) };


        String whereClause = "appointment_state = ?";


        SQLiteDatabase db   = dbHelper.getReadableDatabase();
        Cursor cCurs        = db.query(tblName, colS,  whereClause, chkColValS, null, null, null, null);

        if (cCurs.moveToFirst()) {
            do {
                int apptId = cCurs.getInt(cCurs.getColumnIndex("_id"));
                
                int year = cCurs.getInt(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_year)));
                int month = cCurs.getInt(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_month)));
                int day = cCurs.getInt(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_day)));
                int hour = cCurs.getInt(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_hour)));
                int min = cCurs.getInt(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_minute)));
                int duration = cCurs.getInt(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_duration)));
                long userId = cCurs.getLong(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_user_id)));
                long servantId = cCurs.getLong(cCurs.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_appointment_servant_id)));
                
                // getUserValues never returns null, so a row whose user is missing still gets a
                // button, labelled from the empty user values.
                ContentValues cvUser = getUserValues(userId);
                if ( cvUser == null )
                    continue;
                
                // The button keeps the row id and servant id, which the cache menus and the
                // conflict checks read back later.
                AppointmentButton btn = new AppointmentButton(getApplicationContext(), apptId, servantId);
                
                btn.setDuration(duration);

                btn.setBackgroundResource(R.drawable.day_list_item_selector);
                int hrPaddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft);
                btn.setPadding(hrPaddingLeft, 1, hrPaddingLeft, 1);
                btn.setTextAppearance(this, R.style.appointment_item_ok_style);
                // The content description is numbered by cursor position, e.g. "cacheApptBtn0" for
                // the first row.
                btn.setContentDescription("cacheApptBtn" + cCurs.getPosition());
                btn.setMaxLines(1);
                btn.setSingleLine();
                btn.setEllipsize(TextUtils.TruncateAt.END);
                // A tap is handled by the color-select listener for this strip, and a long press
                // by the cache menu listener.
                btn.setOnClickListener(new ChildColorSelectListener(this, ll));
                btn.setOnLongClickListener(new CacheMenuLongClickListener(this));

                // The label type is unboxed from settings, so the use-as-label key must be present
                // in the config snapshot.
                int labelType = settingsValues.getAsInteger(getResources().getString(R.string.app_cfg_param_use_as_label));
                
                String textStr = "";

                
                // Title is used when the setting matches the title option, "surname name" for the
                // name option, and the servant's surname directly followed by its name for any
                // other value.
                if ( labelType == getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE) )
                    textStr = cCurs.getString(cCurs.getColumnIndex(getResources().getString(R.string.tc_appointment_title)));
                else 
                if ( labelType == getResources().getInteger(R.integer.OPT_LABEL_USE_NAME) ) {
                    textStr = cvUser.getAsString(getResources().getString(R.string.tc_user_surname));
                    textStr += " ";
                    textStr += cvUser.getAsString(getResources().getString(R.string.tc_user_name));
                }
                else {
                	// The servant record comes from DefaultServantStore rather than from
                	// getServantValues in this class.
                	ContentValues cvServant = DefaultServantStore.getServant(getApplicationContext(), servantId);
                	textStr = cvServant.getAsString(getResources().getString(R.string.tc_servant_surname));
                	textStr += cvServant.getAsString(getResources().getString(R.string.tc_servant_name));                	            	
                }
                
                
                // A null title or name is shown as an empty label.
                if (textStr == null)
                    textStr = "";
                // Labels longer than 20 characters are cut to their first 18 plus "..", so a
                // 25-character title becomes 20 characters.
                if (textStr.length() > 20) {
                    String tStr = textStr.substring(0, 18);
                    textStr = tStr + "..";
                }
                
                btn.setText(textStr);                
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // This is a 4-pixel left gap between cache buttons.
                params.leftMargin = 4;

                ll.addView(btn, params);

            } while (cCurs.moveToNext());
        }
        cCurs.close();

        return true;
    }
             
    
    
    
    /**
     * Built when the activity is constructed. It is shared by showDatePicker and by dialog id 3 in
     * onCreateDialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
    
    
    /**
     * Fills the footer for a tapped AppointmentButton. It reads the appointment row, then its
     * user, then the servant, to set the name and phone line, the note and progress note, and the
     * servant-colored time button, and then shows the footer. When ommitTime is true, the time is
     * shown as "--:--".
     */
    public void fillFooter(View v, boolean ommitTime) {
    	
        AppointmentButton btnAppt = (AppointmentButton)v;

        ContentValues cvAppointment = AppointmentQuery.getAppointment(btnAppt.getAppointmentId(), activity, dbHelper);        
        // If the appointment or its user cannot be found, the method returns before touching the
        // footer, which keeps whatever it showed before.
        if (cvAppointment == null)
            return;
    
        long userId = cvAppointment.getAsLong(activity.getString(R.string.tc_appointment_user_id)).longValue();
             
        ContentValues cvUser = UserRepository.getUser(activity, userId);
        if (cvUser == null)
            return;

        
        TextView fotterCUname = (TextView)findViewById(R.id.fotter_cu_name);
        String st = cvUser.getAsString(activity.getString(R.string.tc_user_surname)) + " " + cvUser.getAsString(activity.getString(R.string.tc_user_name));
        st += " / " + cvUser.getAsString(activity.getString(R.string.tc_user_tel_no));
            
        fotterCUname.setText(st);
        
        TextView fotterNote = (TextView)findViewById(R.id.fotter_text);
        if ( cvAppointment != null ) {
            // The note and the progress note are joined with a "----" separator line.
            st = cvAppointment.getAsString(activity.getString(R.string.tc_appointment_note)) + "\n----\n" + cvAppointment.getAsString(activity.getString(R.string.tc_rsv_progress_note));
            fotterNote.setText(st);
        }        

        ContentValues cvServant = getServantValues(btnAppt.getServantId());
        
        int resId = 0;

        // The background is chosen from the servant's const id. The servant row must exist, or
        // unboxing that id fails.
        resId = ServantColors.getBackgroundResource(activity, cvServant.getAsInteger(getApplicationContext().getResources().getString(R.string.tc_servant_const_id)).intValue());


        Button fotterBtn = (Button)findViewById(R.id.fotter_btn);
        fotterBtn.setBackgroundResource(resId);
        
        if (ommitTime == false)
            fotterBtn.setText("" + TimeFormatter.formatTime(getApplicationContext(), btnAppt.getHour(), btnAppt.getMinute()));
        else
            fotterBtn.setText("--:--");

        showFooter();
        
        return;
    }
        
    /**
     * Puts placeholder text back into the footer and hides it. buildHours, onHourSelected, the
     * date arrows and returning search results all call this, so a stale appointment is never left
     * showing after the view changes.
     */
    final void resetFooter() {
        TextView tvDateTitle = (TextView)findViewById(R.id.fotter_cu_name);      
        tvDateTitle.setText(" ... ");
        
        TextView tvText = (TextView)findViewById(R.id.fotter_text);
        tvText.setText("  ...  ");

        Button fotterBtn = (Button)findViewById(R.id.fotter_btn);
        fotterBtn.setText(" --:-- ");

        // 0x111111 has a zero alpha byte, so the footer button's background becomes fully
        // transparent, while its text is set to opaque white.
        fotterBtn.setBackgroundColor(0x111111);
        
        fotterBtn.setTextColor(0xFFFFFFFF);
        LinearLayout footer = (LinearLayout) findViewById(R.id.listview_footerA);
        footer.setVisibility(View.GONE);
    }
    
    
    /**
     * Sizes the footer to a quarter of the screen height before showing it. For example, 1920
     * pixels gives 480; integer division already drops any remainder before floor.
     */
    final void showFooter() {
        LinearLayout footer = (LinearLayout) findViewById(R.id.listview_footerA);       
        ViewGroup.LayoutParams params = footer.getLayoutParams();        
        params.height = (int) (Math.floor(getResources().getDisplayMetrics().heightPixels / 4));
        footer.setLayoutParams(params);
        footer.invalidate();
        footer.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Returns the stored view-days count, or 7 when the key is absent. In that case a config row
     * with value 7 is inserted first, so that later updates in saveViewDays have a row to change.
     * insertOrThrow raises an exception instead of returning -1 if the insert fails.
     */
    private int loadViewDays() {
        int vd = 7;
        String tblName = getResources().getString(R.string.db_tbl_config);
        
        if (settingsValues.containsKey(getResources().getString(R.string.app_cfg_param_view_days))) {
            vd = settingsValues.getAsInteger(getResources().getString(R.string.app_cfg_param_view_days)).intValue();
        }
        else {
            ContentValues cvNew = new ContentValues();
            cvNew.clear();      
            cvNew.put(getResources().getString(R.string.tc_cfg_param_name), getResources().getString(R.string.app_cfg_param_view_days));
            cvNew.put(getResources().getString(R.string.tc_cfg_param_value), "" + 7);
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insertOrThrow(tblName, null, cvNew);    
        }
        
        return vd;
    }
    
    
    /**
     * These callbacks and the runnable are created with the activity and hold a reference to it.
     * They are handed to the options menu and to the confirm dialogs for hour and cache deletes.
     */
    final Handler.Callback mainCallback = new MainCallback(this);

    final Handler.Callback optionsMenuCallback = new MenuActionHandler(this);
    
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    Handler refreshHandler = new Handler();
    
    final Runnable refreshTask = new ClearFooterRunnable(this);
    
    Handler.Callback hourDeleteCallback = new OkResultHandler(this);
    
    Handler.Callback cacheDeleteCallback = new CacheRemoveHandler(this);
    
    /*
     * Sets hourly entries to the reservation day view.
     * @param year current year (calendar year format)
     * @param month current month (calendar month format)
     * @param day current day of month
     *
     * @return always true
     */    
    public boolean buildHours(int year, int month, int day) {
        HourButton view = null;
        
        updateDateButton();
        
        LinearLayout llHours = (LinearLayout)findViewById(R.id.hours);
        llHours.removeAllViews();
        
        Calendar cDay = Calendar.getInstance();
        
        // The slot size in minutes drives the inner loop, so it must be a positive number that
        // parses as an integer. For example, 15 gives slots at :00, :15, :30 and :45.
        int iterStep = Integer.parseInt(settingsValues.getAsString(getResources().getString(R.string.app_cfg_param_time_slot_size)));
        
        String hrBeginS = settingsValues.getAsString(getResources().getString(R.string.app_cfg_param_show_from_hour));
        String hrEndS = settingsValues.getAsString(getResources().getString(R.string.app_cfg_param_show_to_hour));
        
        // The show-from and show-to settings are "HH:MM" strings; only the hour part is used. For
        // example, "08:30" gives 8.
        int hrBegin = Integer.parseInt(hrBeginS.split(":")[0].trim());
        int minStart = Integer.parseInt(hrBeginS.split(":")[1].trim());     // not used
        
        int hrEnd= Integer.parseInt(hrEndS.split(":")[0].trim());
        int minEnd = Integer.parseInt(hrEndS.split(":")[1].trim());         // not used
        
        // The range widens to cover stored appointments in the visible days, where -1 means none
        // was found. With a setting of 8 to 18 and an appointment at 7, the list starts at 7.
        int[] minMax = AppointmentStore.getHourRangeForDays(getApplicationContext(), settingsValues, dbHelper, year, month, day, dayController.getVisibleDays());
        if ( minMax[0] != -1 )
            if ( minMax[0] < hrBegin )
                hrBegin = minMax[0];        
        
        if (minMax[1] != -1 )
            if ( minMax[1] > hrEnd )
                hrEnd = minMax[1];
        
        LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // Every slot row gets the same fixed pixel height, taken from itemMinHeight.
        lprm.height = itemMinHeight.intValue();            
        
        lprm.setMargins(0, 0, 0, 0);
        lprm.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        
        int minutesCnt = 0;     

        
        // the last hour gets only its full-hour slot
        int h = hrBegin;
        // Each hour from hrBegin up to hrEnd gets all its slots, and hrEnd gets only its :00 slot.
        // For example, 8 to 10 with 15-minute slots gives 8:00 through 9:45 plus 10:00, nine
        // buttons.
        do {            
            for (int m = 0; m < 60; m = m + iterStep) {
                cDay.set(Calendar.HOUR_OF_DAY, h);
                cDay.set(Calendar.MINUTE, m);
                
                // Each slot button starts unselected and keeps its hour and minute, which the hour
                // menus read.
                view = new HourButton(getApplicationContext(), h, m);
                view.selected = false;
                view.setBackgroundResource(R.drawable.day_hour_selector);
                
                view.setTextAppearance(getApplicationContext(), R.style.day_list_hour);
                
                
                
                // The counter numbers the slots in order for accessibility, e.g. "hourBtn0" for
                // the first slot.
                view.setContentDescription("hourBtn" + minutesCnt++);
                // A tap goes to HourClickListener and a long press opens the hour popup through
                // HourPopupLongClickListener.
                view.setOnClickListener(new HourClickListener(this));            
                view.setOnLongClickListener(new HourPopupLongClickListener(this));
                
                String textTime = "";
                textTime = "" + TimeFormatter.formatTime(getApplicationContext(), h, m);
                
                
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // This call replaces the gravity set on the line above, so the time text sits at
                // the end edge, vertically centered.
                view.setGravity( (Gravity.END | Gravity.CENTER_VERTICAL) );
                
                // All '.' characters are removed from the formatted time before it is shown.
                textTime = textTime.replace(".", "");
                view.setText(textTime);
                
                llHours.addView(view, lprm);                        
                llHours.recomputeViewAttributes(view);
                if ( h == hrEnd )
                    break;
            }
        } while (++h <= hrEnd);

        
        
        
        llHours.refreshDrawableState();
        // Rebuilding the list also clears and hides the footer, since the previously tapped
        // appointment may no longer be on screen.
        resetFooter();
        
        // The controller lays out appointment columns for the selected date after the slot rows
        // exist, using the same visible-day count as the range lookup above.
        dayController.buildDays(selectedYear, selectedMonth, selectedDay);
        
        llHours.refreshDrawableState();
        return true;
    }
    
    
    
    /**
     * Opens a date picker preset to the selected date. The chosen date goes to dateSetListener.
     * The method returns true.
     */
    public boolean showDatePicker(View v) {
        DatePickerDialog dialog = new DatePickerDialog(v.getContext(), dateSetListener, selectedYear, selectedMonth, selectedDay);
        dialog.show();
        
        return true;
    }
    
    
    /** Sets the calendar's year, month and day to those stored for the appointment. */
    private void setAppointmentDate(Calendar calendar, long appointmentId) {
        // The row is fetched by id and its year, month and day are unboxed, so the appointment row
        // must exist. The hour, minute and second are left for the caller to set.
        ContentValues row = AppointmentQuery.getAppointment(appointmentId, this, dbHelper);
        calendar.set(row.getAsInteger(getResources().getString(R.string.tc_appointment_year)),
                row.getAsInteger(getResources().getString(R.string.tc_appointment_month)),
                row.getAsInteger(getResources().getString(R.string.tc_appointment_day)));
    }
    
    
    /**
     * Static, so it is shared by every instance of this activity. The show-popup methods write it
     * and the menu handlers cast it back to AppointmentButton or HourButton.
     */
    static View selectedView;
    
    
    /**
     * Runs the action chosen in an appointment popup on selectedView. Edit opens the editor. Move
     * or copy transfers the row between the cache and the selected hour slot. Delete asks for
     * confirmation. Ack marks the row OK. SMS, e-mail and call contact the appointment's user. It
     * returns false only when a move hits a conflict.
     */
    public boolean onAppointmentMenuClick(View v) {
        // Date parts come from the controller calendar, not from selectedYear/Month/Day. Month is
        // 0-based. The SMS and e-mail texts take the appointment's own date instead.
        Calendar calendar = dayController.getSelectedDate();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        
        long appointmentId = 0;      
        AppointmentButton appBtn;
        
        switch (v.getId()) {
            case R.id.cache_item_menu_edit:
            case R.id.hour_item_menu_edit:               
                // The editor gets the row id; on RESULT_OK, onActivityResult rebuilds the hours
                // and the cache strip.
                Intent intent = new Intent(this, AddAppointmentActivity.class);
                appointmentId = ((AppointmentButton)selectedView).getAppointmentId();
                intent.putExtra("appointment_db_id", new Long(appointmentId));
                startActivityForResult(intent, getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID));
                break;
                
            case R.id.cache_item_menu_copy2hr:
            case R.id.cache_item_menu_move2hr:
                AppointmentButton cacheBtn = (AppointmentButton)selectedView;

                LinearLayout cacheLayout = (LinearLayout) findViewById(R.id.cache_layout);

                LinearLayout hrView = (LinearLayout) findViewById(R.id.hours);
                HourButton selectedHour = null;
                
                boolean bSel = false;

                // Looks for the hour slot the user marked with onHourSelected. bSel stays false
                // when none is marked.
                for (int i = 0; i < hrView.getChildCount(); i++) {
                    if ( hrView.getChildAt(0) instanceof HourButton ) {                                           
                        selectedHour = (HourButton)hrView.getChildAt(i);
                        if ( selectedHour.selected == true ) {
                            bSel = true;
                            break;
                        }
                    }
                }
                
                if ( bSel == true ) {                                        
                    
                    if ( v.getId() == R.id.cache_item_menu_move2hr ) {
                        // A conflict with the user's or servant's other bookings stops the move;
                        // the cache button and the row stay unchanged.
                        if ( AppointmentStore.hasConflict(getApplicationContext(), dbHelper, y, m, d, selectedHour.hour, selectedHour.minute, cacheBtn.getDuration(), cacheBtn.getServantId(), cacheBtn.getAppointmentId(), settingsValues) == true)
                            return false; // appr.slot has conflict with user/servant -- do not move
                        
                        // Moving rewrites the same row with the OK state and the slot's date and
                        // time, and removes its cache button directly instead of redrawing the
                        // strip.
                        AppointmentStore.updateAppointment(getApplicationContext(), dbHelper, cacheBtn.getAppointmentId(), getResources().getInteger(R.integer.APPOINTMENT_STATE_OK), y, m, d, selectedHour.hour, selectedHour.minute);
                        cacheLayout.removeView(cacheBtn);
                       
                    } 
                    else {
                        // Copying loads the cached row, swaps in the slot's date, time and OK
                        // state, and inserts it as a new row. The cache entry is left in place. No
                        // conflict check is made on this path.
                        ContentValues cvNew = AppointmentStore.loadAppointment(getApplicationContext(), dbHelper, cacheBtn.getAppointmentId());
                        
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_year));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_month));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_day));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_hour));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_minute));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_state));
                        
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_year), y);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_month), m);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_day), d);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_hour), selectedHour.hour);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_minute), selectedHour.minute);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_state), getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));       
                        
                        AppointmentStore.insertAppointment(getApplicationContext(), dbHelper, cvNew);
                    }
                    // The hour list is rebuilt with the activity's selected date.
                    buildHours(selectedYear, selectedMonth, selectedDay);
                }
                else {                    
                    Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_none_hour_selected), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    t.show();
                }
                
                
                break;
                
                
            case R.id.hour_item_menu_move2cache:
                AppointmentButton selBtn = (AppointmentButton)selectedView;
                // The appointment button's parent is cast to RelativeLayout so the button can be
                // removed from it.
                RelativeLayout rlayout = (RelativeLayout) selectedView.getParent();

                if (selectedView instanceof Button) {
                    AppointmentButton btnClicked = (AppointmentButton)selectedView;
                    // Parking an appointment sets it to the in-cache state and writes -1 into each
                    // of its five date and time parts.
                    AppointmentStore.updateAppointment(getApplicationContext(), dbHelper, btnClicked.getAppointmentId(), getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE), -1, -1, -1, -1, -1);                    
                    rlayout.removeView(btnClicked);
                    
                    // The strip is refreshed first so that the parked row appears there, then the
                    // hour list is rebuilt without it.
                    refreshCacheItems();
                    buildHours(selectedYear, selectedMonth, selectedDay);
                }
                break;                
            
            
            case R.id.hour_item_menu_copy2cache:
                if ( selectedView instanceof AppointmentButton ) {
                    AppointmentButton cp2CacheBtn = (AppointmentButton)selectedView;
                    // A copy to the cache loads the row, keeps its date and time, sets the
                    // in-cache state and inserts it as a new row. The original appointment stays
                    // in its slot.
                    ContentValues cvApptProps = AppointmentStore.loadAppointment(getApplicationContext(), dbHelper, cp2CacheBtn.getAppointmentId());
                    
                    cvApptProps.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_state));
                    cvApptProps.put(getApplicationContext().getResources().getString(R.string.tc_appointment_state), getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE));
                    
                    AppointmentStore.insertAppointment(getApplicationContext(), dbHelper, cvApptProps);
                    
                    refreshCacheItems();                    
                }
                
                break;
            
                
            case R.id.hour_item_menu_delete:
                if ( selectedView instanceof AppointmentButton ) {
                    
                    Button btn = (Button)findViewById(R.id.date_buttonH);
                    // Nothing is deleted here. This only opens the confirm dialog, anchored to the
                    // date button, and hands it hourDeleteCallback.
                    ConfirmDialog.show(btn, "?", hourDeleteCallback);                        
                }
                
                break;
                
                
            case R.id.cache_item_menu_delete:
                if ( selectedView instanceof AppointmentButton ) {
                    Button btn = (Button)findViewById(R.id.date_buttonH);
                    // As with hour deletes, only the confirm dialog opens here, with
                    // cacheDeleteCallback.
                    ConfirmDialog.show(btn, "?", cacheDeleteCallback);
                }
                break;            
                
                
            // Acknowledging clears the button's drawables, restores the OK look and click
            // listener, and trims its label.
            case R.id.hour_item_menu_ack:
            	if ( selectedView instanceof AppointmentButton ) {
            		appBtn = (AppointmentButton)selectedView;
                    appBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    appBtn.setBackgroundResource(R.drawable.day_list_item_selector);
                    
                    appBtn.setTextAppearance(this, R.style.appointment_item_ok_style);
                    appBtn.setContentDescription(getResources().getString(R.string.appointment_ok));

                    appBtn.setText(appBtn.getText().toString().trim());
                    
                    // select which Listener to use depending on menu type which initiated the call
                    if ( v.getId() == R.id.hour_item_menu_ack) {
                    	appBtn.setOnClickListener(new AppointmentSimpleMenuClickListener(this));                    	
                    } else {
                    	appBtn.setOnClickListener(new AppointmentCacheSimpleMenuClickListener(this));                    	
                    }


                    int ackHour = appBtn.getHour();
                    int ackMinutes = appBtn.getMinute();
                    
                    // The row is set to OK at the activity's selected date and the button's own
                    // hour and minute.
                    AppointmentStore.updateAppointment(getApplicationContext(), dbHelper, appBtn.getAppointmentId(), getResources().getInteger(R.integer.APPOINTMENT_STATE_OK), selectedYear, selectedMonth, selectedDay, ackHour, ackMinutes);
                    appBtn.invalidate();
                    
                }
                
                break;
                
                
            case R.id.hour_item_menu_send_sms:
            case R.id.cache_item_menu_send_sms:
   
            	// The SMS number is looked up through the appointment's user. The text is a prolog
            	// resource, followed by the appointment's date and time for the hour-menu entry
            	// only, then a placeholder line.
            	cacheBtn = (AppointmentButton)selectedView;
            	
                String destinationNumber = getUserPhone(cacheBtn.getAppointmentId());
                
                String minutesS = "";
                
                if ( ((AppointmentButton)selectedView).getMinute() < 10 )
                    minutesS += "0";
                minutesS += ((AppointmentButton)selectedView).getMinute();
                
                String messageText = getApplicationContext().getResources().getString(R.string.text_appointment_sms_prolog);  

                if ( v.getId() == R.id.hour_item_menu_send_sms) {

                    // The date comes from the appointment row and the time from the button, with
                    // seconds set to 0.
                    setAppointmentDate(calendar, cacheBtn.getAppointmentId());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, ((AppointmentButton)selectedView).getHour());
                    calendar.set(Calendar.MINUTE, ((AppointmentButton)selectedView).getMinute());
                    
                    messageText += " " + TimeFormatter.formatDateTime(getApplicationContext(), calendar);
                }
                
                messageText += "\n ... ";

                // The SMS signature from the settings snapshot is passed along with the number and
                // the text.
                CallReceiver.sendSms( this, destinationNumber, messageText, settingsValues.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_sms_sign)));

                break;
                
               
            case R.id.hour_item_menu_send_email:
            case R.id.cache_item_menu_send_email:
                
            	AppointmentButton appointmentButton = (AppointmentButton)selectedView;
            	// The e-mail goes to the appointment's user, read from the appointment row.
            	long userId = AppointmentQuery.getAppointment(appointmentButton.getAppointmentId(), this, dbHelper).getAsLong(getApplicationContext().getResources().getString(R.string.tc_appointment_user_id));
                // The address stays empty when the user row is missing.
                destinationNumber = "";
                
                ContentValues cvUserData = UserRepository.getUser(this, userId);
                if (cvUserData != null)
                    destinationNumber = cvUserData.getAsString(getApplicationContext().getResources().getString(R.string.tc_user_email));                
                
                // Settings are read fresh from the database here, so the signature reflects the
                // current config rather than the cached snapshot.
                ContentValues cvSettings = SettingsStore.loadSettings(getApplicationContext());
                
                
                messageText = getApplicationContext().getResources().getString(R.string.text_appointment_sms_prolog);
                
                if ( v.getId() == R.id.hour_item_menu_send_email ) {
                    setAppointmentDate(calendar, appointmentButton.getAppointmentId());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.HOUR_OF_DAY, appointmentButton.getHour());
                    calendar.set(Calendar.MINUTE, appointmentButton.getMinute());
                    
                    messageText += " " + TimeFormatter.formatDateTime(getApplicationContext(), calendar);
                }
                
                messageText += "\n ... \n\n" + cvSettings.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_sms_sign));                

                // ACTION_SEND with type message/rfc822 goes through a chooser, so the user picks
                // the mail app. The recipient is passed as a one-element array.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{destinationNumber});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ? ");
                emailIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.text_email)));
                break;
                
            
            case R.id.cache_item_menu_call:
            case R.id.hour_item_menu_call:
            	
            	appointmentButton = (AppointmentButton)selectedView;            	
                // The number comes from the same two-step lookup as SMS and may be null when the
                // user or number is missing.
                destinationNumber = getUserPhone(appointmentButton.getAppointmentId());                
           
                CallReceiver.dial(this, destinationNumber);
                break;
                
        }
        
        // Every path except a conflicted move returns true.
        return true;
    }
    
    

    /**
     * Resets every slot button to the unselected look and flag, then marks the tapped one. At most
     * one slot holds selected == true, which is what showFreePlacePopup and the cache move or copy
     * rely on.
     */
    public boolean onHourSelected(View v) {
        LinearLayout llHours = (LinearLayout)findViewById(R.id.hours);
        
        for (int i = 0; i < llHours.getChildCount(); i++) {
            if ( llHours.getChildAt(0) instanceof Button ) {
                HourButton hourBtn = (HourButton)llHours.getChildAt(i);
                hourBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                
                hourBtn.setBackgroundResource(R.drawable.day_hour_selector);
                
                hourBtn.setTextAppearance(this, R.style.day_list_hour);
                
                hourBtn.selected = false;
                hourBtn.invalidate();
            }
        }
        
        HourButton selHour = (HourButton)v;
        selHour.setBackgroundResource(R.drawable.day_selected_hour_selector);
        
        selHour.setTextAppearance(this, R.style.day_list_selected_hour);
        
        selHour.selected = true;
        selHour.invalidate();
        
        // Selecting a slot hides any appointment details that were in the footer.
        resetFooter();
        return true;
    }
    
    
    /**
     * Moves the selected date one step back or forward and rebuilds the view. It returns false and
     * leaves the date unchanged when the new year falls outside 1971 to 2100.
     */
    public boolean onDateArrowClick(View v) {
        boolean bNew = true;
        
        setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        resetFooter();
        
        boolean add;
        
        if (v.getId() == R.id.date_arr_left)
            add = false;
        else
            add = true;
        
        int direction = 1;
        if ( add == false )
            direction = (-1);      
        
        Calendar newCal = Calendar.getInstance();
         
        newCal.set(Calendar.YEAR, selectedYear);
        newCal.set(Calendar.MONTH, selectedMonth);
        newCal.set(Calendar.DAY_OF_MONTH, selectedDay);
        
        // The show-days setting is a string of weekday digits, 1 for Monday through 7 for Sunday,
        // e.g. "12345" for weekdays only.
        String showDaysS = settingsValues.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_show_days));
        
        // When fewer than seven days are visible, the date steps one day at a time until it lands
        // on a shown weekday. For example, with "12345", moving right from a Friday skips the
        // weekend and stops on Monday after three steps.
        if (viewDays < 7) {
            int fromDay = 0;

            while (true) {
                newCal.add(Calendar.DAY_OF_MONTH, direction);

                String weekDay = "";
                switch (newCal.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:
                        weekDay = "1";
                        break;
                    case Calendar.TUESDAY:
                        weekDay = "2";
                        break;
                    case Calendar.WEDNESDAY:
                        weekDay = "3";
                        break;
                    case Calendar.THURSDAY:
                        weekDay = "4";
                        break;
                    case Calendar.FRIDAY:
                        weekDay = "5";
                        break;
                    case Calendar.SATURDAY:
                        weekDay = "6";
                        break;
                    case Calendar.SUNDAY:
                        weekDay = "7";
                        break;
                }

                if ( showDaysS.contains(weekDay) == true)
                    break;

                // give up after nine days without a shown weekday
                if ( fromDay >= 8 ) {
                    break;
                }                
                fromDay++;
            }
        } else {
            // With seven or more days visible, the date jumps by the whole visible span, e.g. 7
            // days for a week view.
            newCal.add(Calendar.DAY_OF_MONTH, direction * viewDays);
        }
        
        if (newCal.get(Calendar.YEAR) < 1971 || newCal.get(Calendar.YEAR) > 2100) {
            bNew = false;
        } else {
            // Calendar.MONTH is 0-based, which is the form every selectedMonth consumer in this
            // class expects.
            selectedYear = newCal.get(Calendar.YEAR);
            selectedMonth = newCal.get(Calendar.MONTH);
            selectedDay = newCal.get(Calendar.DAY_OF_MONTH);            
           
            String dayS = "";

            switch ( newCal.get(Calendar.DAY_OF_WEEK) ) {
	            case Calendar.MONDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Mon);
	                break;
	            case Calendar.TUESDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Tue);
	                break;
	            case Calendar.WEDNESDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Wed);
	                break;
	            case Calendar.THURSDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Thu);
	                break;
	            case Calendar.FRIDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Fri);
	                break;
	            case Calendar.SATURDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Sat);
	                break;
	            case Calendar.SUNDAY:
	                dayS = getApplicationContext().getResources().getString(R.string.text_weekday_Sun);
	                break;
            }

            updateDateButton();
            // buildHours also calls updateDateButton and resetFooter, so the label and footer
            // match the new date.
            buildHours(selectedYear, selectedMonth, selectedDay);
        }
        return bNew;
    }
    
    
    /**
     * Runs the action chosen in an hour-slot popup on selectedView, which must be an HourButton,
     * and the controller's selected date. Add opens the editor preset to that slot. Delete removes
     * rows at that time. Move-to-cache parks the slot's rows. The put and copy entries fill the
     * slot from the cache. The method returns true.
     */
    public boolean onHourMenuClick(View v) {
        Calendar calendar = dayController.getSelectedDate();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        
        AppointmentButton appointmentButton;
        HourButton hourButton = (HourButton)selectedView;
        
        switch (v.getId()) {
            case R.id.hour_menu_add:
                Intent intent = new Intent(this, AddAppointmentActivity.class);                
                                
                intent.putExtra("year", y);
                intent.putExtra("month", m);
                intent.putExtra("day", d);
                intent.putExtra("hour", hourButton.hour);
                intent.putExtra("minute", hourButton.minute);
                
                startActivityForResult(intent, getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID));           
                
                break;
            case R.id.hour_menu_delete:                             
                // Deletes every row at that exact date, hour and minute, then rebuilds the hours.
                deleteAppointmentByDate(y, m, d, hourButton.hour, hourButton.minute);                 
                buildHours(selectedYear, selectedMonth, selectedDay);
                
                break;  
                
                
            case R.id.hour_menu_move2cache:
            	// The store parks the slot's appointments in the cache; the strip and the hour
            	// list are then both redrawn.
            	AppointmentStore.updateCacheForDay(getApplicationContext(), dbHelper, y, m, d, hourButton.hour, hourButton.minute, settingsValues);
                refreshCacheItems();
                buildHours(selectedYear, selectedMonth, selectedDay);
                break;
                
                
            case R.id.hour_menu_put_from_cache:
            case R.id.hour_item_menu_copy_from_cache:
            case R.id.hour_menu_copyFromCache:
                LinearLayout ll = (LinearLayout) findViewById(R.id.cache_layout);
                // With an empty cache strip there is nothing to place, so nothing happens.
                if (ll.getChildCount() == 0)
                    return true;

                int selectedIdx = 0;

                for (int i = 0; i < ll.getChildCount(); i++) {
                    int color = ((AppointmentButton) ll.getChildAt(i)).getTextColors().getDefaultColor();

                    // The chosen cache entry is the first button whose default text color is
                    // yellow. If none is yellow, the first button is used.
                    if ( color == Color.YELLOW ) { // Selected appointment slot from Cache layout
                        selectedIdx = i;
                        break;
                    }
                }

                appointmentButton = (AppointmentButton) ll.getChildAt(selectedIdx);
                
                // Both put and copy are skipped when the slot conflicts with the entry's user or
                // servant; no message is shown in that case.
                boolean hasConflict = AppointmentStore.hasConflict(getApplicationContext(), dbHelper, y, m, d, hourButton.hour, hourButton.minute, appointmentButton.getDuration(), appointmentButton.getServantId(), appointmentButton.getAppointmentId(), settingsValues);
                if ( hasConflict == false ) {

                	// Put moves the cached row into the slot and drops its button. The copy
                	// entries insert a new OK row at the slot and keep the cache entry.
                	if ( v.getId() == R.id.hour_menu_put_from_cache ) {                		              	
                		AppointmentStore.updateAppointment(getApplicationContext(), dbHelper, appointmentButton.getAppointmentId(), getResources().getInteger(R.integer.APPOINTMENT_STATE_OK), y, m, d, hourButton.hour, hourButton.minute);
                		ll.removeViewAt(selectedIdx);
                	} else {
                		ContentValues cvNew = AppointmentStore.loadAppointment(getApplicationContext(), dbHelper, appointmentButton.getAppointmentId());
                		
                		cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_year));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_month));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_day));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_hour));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_minute));
                        cvNew.remove(getApplicationContext().getResources().getString(R.string.tc_appointment_state));
                        
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_year), y);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_month), m);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_day), d);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_hour), hourButton.hour);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_minute), hourButton.minute);
                        cvNew.put(getApplicationContext().getResources().getString(R.string.tc_appointment_state), getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));  
                        
                        AppointmentStore.insertAppointment(getApplicationContext(), dbHelper, cvNew);
                	}
                	buildHours(selectedYear, selectedMonth, selectedDay);
                    
                }
                
                
                
                break;                
        }   
        return true;
    }
    
    
    /**
     * Created in onCreate and closed in onDestroy after the expired-row purge. Every database
     * method in this class opens its database through it.
     */
    DatabaseHelper dbHelper;    
    SettingsStore settingsStore;
            
    
    /**
     * Static start values for the time picker dialog; they are shared across instances.
     */
    static int pickerHour;
    static int pickerMinute;
    
    /**
     * Dialog id 2 builds a time picker from pickerHour and pickerMinute, id 3 a date picker at the
     * selected date, and any other id yields null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {            
            case 2:
                dialog = new TimePickerDialog(this, timeSetListener, pickerHour, pickerMinute, false);
                return dialog;  
            
            case 3:
                dialog = new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
                return dialog;  
        }
        return null;
    }
    
    
    
    
    
    String selectTimeBtnId = "";    
    /**
     * A year of -1 means no date has been chosen; onCreate then fills in today's date. The month
     * uses the 0-based Calendar form.
     */
    int selectedYear = -1;
    int selectedMonth = -1;
    int selectedDay = -1;
    float density = 1.0f;
    /**
     * onCreate sets 1 and onStart replaces it with the stored value from loadViewDays.
     */
    int viewDays = -1;
    
    /**
     * Built anew in each onStart, so it is null before the first onStart.
     */
    CalendarLayoutBuilder dayController = null;
    
    
    
    Activity activity = this; // for context referencing
    /**
     * Static and shared across instances; not assigned in the code shown.
     */
    static ProgressDialog progressDialog = null;
    
    /**
     * Handles results from the screens this activity starts. A request code not in the list ends
     * this activity. For known codes with RESULT_OK, a saved appointment rebuilds the hours and
     * the cache strip, a date choice stores the new date, and the search or month screens jump to
     * the returned date and time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( ! (requestCode == getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.DATE_SELECT_ACTIVITY_ID) 
                || requestCode == getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.SEARCH_SERVICE_RESERVATIONS_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.MONTH_VIEW_ACTIVITY_ID)
                || requestCode == getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID) ) ) {                                        
            
            // finish ends the activity for any request code outside the known set, whatever its
            // result.
            finish();
            return;
        }           
        
        if ( requestCode == getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID) 
                && resultCode == RESULT_OK ) {
            // settings changed
        } else if ( requestCode == getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID) 
                && resultCode == RESULT_OK ) {
            // some user data changed            
        } else if ( requestCode == getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID) 
                && resultCode == RESULT_OK ) {
            // new appointment saved            
            buildHours(selectedYear, selectedMonth, selectedDay);
            refreshCacheItems();
        } else if ( requestCode == getResources().getInteger(R.integer.DATE_SELECT_ACTIVITY_ID) 
                && resultCode == RESULT_OK ) {
            // set new date for calendar entry screen            
            selectedYear = data.getExtras().getInt("Y");
            selectedMonth = data.getExtras().getInt("M");
            selectedDay = data.getExtras().getInt("D");            
        } else if ( (requestCode == getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID) && resultCode == RESULT_OK ) || 
                (requestCode == getResources().getInteger(R.integer.MONTH_VIEW_ACTIVITY_ID) && resultCode == RESULT_OK ) )  {
            // show day calendar for selected date and time
            if ( data.getExtras().getInt("to_year") > 0 ) {
                selectedYear = data.getExtras().getInt("to_year");
                selectedMonth = data.getExtras().getInt("to_month");
                selectedDay = data.getExtras().getInt("to_day");
                
                buildHours(selectedYear, selectedMonth, selectedDay);
                
                Calendar tmpCalendar = Calendar.getInstance();                
                tmpCalendar.set(selectedYear, selectedMonth, selectedDay);
                
                selectedTime = "";                
                // An empty to_time leaves selectedTime empty.
                if ( ! data.getExtras().getString("to_time").equals("") )
                    selectedTime = data.getExtras().getString("to_time");
                
                resetFooter();
            }
        } else if ( (requestCode == getResources().getInteger(R.integer.SEARCH_SERVICE_RESERVATIONS_ACTIVITY_ID) && resultCode == RESULT_OK ) ) {
            // show day calendar for selected date and time
            if ( data.getExtras().getInt("to_year") > 0 ) {
                selectedYear = data.getExtras().getInt("to_year");
                selectedMonth = data.getExtras().getInt("to_month");
                selectedDay = data.getExtras().getInt("to_day");
                
                buildHours(selectedYear, selectedMonth, selectedDay);
                
                selectedTime = "";                
                if ( ! data.getExtras().getString("to_time").equals("") )
                    selectedTime = data.getExtras().getString("to_time");
                
                resetFooter();
            }
        }
    }

    
     /**
      * Opens the custom options menu anchored to the date button. Returning false tells the
      * framework not to display its own menu.
      */
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         
         Button label = (Button)findViewById(R.id.date_buttonH);

         OptionsMenu.show(label, getBaseContext().getResources().getString(R.string.app_options_label_text), optionsMenuCallback);

         return false;
     }
    
    
    /**
     * Each item opens a screen for a result, so onActivityResult handles what it returns. The
     * method returns true for any item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.app_opt_config:
                startActivityForResult(new Intent(this, AppConfigActivity.class), getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID));
                break;
            case R.id.app_opt_search_user:
                startActivityForResult(new Intent(this, SearchReservationActivity.class), getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
                break;
            case R.id.app_opt_search_service:
                startActivityForResult(new Intent(this, SearchServiceReservationActivity.class), getResources().getInteger(R.integer.SEARCH_SERVICE_RESERVATIONS_ACTIVITY_ID));
                break;
        }
        return true;
    }
    
    
    /**
     * Sets up the window without a title bar and inflates the layout, then starts the ad view. It
     * reads the slot height and grid sizes for the screen class, picks today if no date is set,
     * creates the database helper and settings store, loads the settings snapshot and attaches the
     * arrow, date, spare-hour and footer click listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
     
        super.onCreate(savedInstanceState);        

    	startIntent = getIntent();
    	
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        
		// ad code
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The slot row height is read here, before onStart passes it to the controller and
        // buildHours uses it.
        itemMinHeight = getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        
        largeGridSize = 20;
        smallGridSize = 16;
        
        // Only extra-large screens change the grid sizes; large, normal and other sizes keep 20
        // and 16.
        if ( (this.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
            largeGridSize = 40;
            smallGridSize = 34;    
        }
        else
        if ( (this.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {

        }
        else
        if ( (this.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ) {                                 
        }
        else {
            int dialogType = getApplicationContext().getResources().getConfiguration().screenLayout;
        }
        
        selectedTime = "";
        
        Calendar calendar = Calendar.getInstance();

        // Today is used only when no date was chosen, so a date already held in the fields is
        // kept.
        if (selectedYear == -1) {            
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        
        uiHandler = new Handler();
        
        dbHelper = new DatabaseHelper(getApplicationContext());
        settingsStore = new SettingsStore(getApplicationContext());

        // A single day is shown until onStart loads the stored count.
        viewDays = 1;
        calendar.set(selectedYear, selectedMonth, selectedDay);
        
        settingsValues = SettingsStore.loadSettings(activity.getApplicationContext());

        // set listeners
        ImageButton leftArrBtn = (ImageButton)findViewById(R.id.date_arr_left);
        leftArrBtn.setOnClickListener(new DateArrowClickListener(this));

        ImageButton rightArrBtn = (ImageButton) findViewById(R.id.date_arr_right);        
        rightArrBtn.setOnClickListener(new DateArrowClickListener(this)); 
        
        Button dateBtn = (Button)findViewById(R.id.date_buttonH);
        dateBtn.setOnClickListener(new DateButtonClickListener(this));
        
        Button spareHourBtn = (Button)findViewById(R.id.hour_btns_topSpare);
        spareHourBtn.setOnClickListener(new HourSpareClickListener(this));
        
        Button fotterBtn = (Button)findViewById(R.id.fotter_btn);
        fotterBtn.setOnClickListener(new FooterClickListener(this));
    }
    
    
    @Override
    protected void onPause() {
      // The ad view is paused before the activity pauses and resumed after it resumes.
      adView.pause();
      super.onPause();
    }

    @Override
    protected void onResume() {
      super.onResume();
      adView.resume();
    }

    @Override
    protected void onDestroy() {      
    	
    	if ( this.adView != null )
    		this.adView.destroy();
    	
    	if ( dbHelper != null ) {
    		// Expired appointments are purged with the keep-days value while the helper is still
    		// open; closing the helper first would leave the purge nothing to write with.
    		AppointmentStore.deleteExpiredAppointments(activity.getApplicationContext(), dbHelper, getKeepDays());
    		dbHelper.close();
    	}
    	
        super.onDestroy();      
    }
    
    
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetListener(this);    
    
    /**
     * Back finishes the activity directly and reports the key as handled; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
                
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        
        return ret;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    
    public void showAppointmentAdvancedMenuPopup(View v) {
    }
    
    
    /**
     * selectedView must be set before any menu listener runs, because
     * onAppointmentMenuClick reads it.
     */
    public void showAppointmentSimpleMenuPopup(View v) {
        AppointmentButton clickedBtn = (AppointmentButton)v;        
        selectedView = v;
        
        Dialog dialog = new Dialog(this, R.style.custom_dialog_style);        
        dialog.setContentView(R.layout.hour_item_click_simple_dialog);
        
        dialog.setTitle(clickedBtn.getText().toString());
        
        setDialogTitleSize(dialog);
        
        dialog.setCancelable(true);
        // The dialog is shown before its buttons are wired. findViewById still finds them, since
        // setContentView has already run.
        dialog.show();
        
        Button menuEdit = (Button)dialog.findViewById(R.id.hour_item_menu_edit);
        menuEdit.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));


        Button menuMove2Cache = (Button)dialog.findViewById(R.id.hour_item_menu_move2cache);
        menuMove2Cache.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));        
        
        Button menuCopy2Cache = (Button)dialog.findViewById(R.id.hour_item_menu_copy2cache);
        menuCopy2Cache.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));

        Button menuEmail = (Button)dialog.findViewById(R.id.hour_item_menu_send_email);
        menuEmail.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));

        // SMS and call entries are wired only when the GSM setting is "Y" after trimming;
        // otherwise both are hidden.
        String phones = settingsValues.getAsString(getResources().getString(R.string.app_cfg_param_useGsm));
        if ( phones.trim().equals("Y")) {
        
	        Button menuSms = (Button)dialog.findViewById(R.id.hour_item_menu_send_sms);
	        menuSms.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));

	        Button menuCall = (Button)dialog.findViewById(R.id.hour_item_menu_call);
	        menuCall.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));
        }
        else {
            // remove sms menu entry
        	Button menuSms = (Button)dialog.findViewById(R.id.hour_item_menu_send_sms);
        	menuSms.setVisibility(Button.GONE);

            // remove call menu entry
        	Button BtnCall = (Button)dialog.findViewById(R.id.hour_item_menu_call);
        	BtnCall.setVisibility(Button.GONE);
        }
        
        
        Button hrDelete = (Button)dialog.findViewById(R.id.hour_item_menu_delete);
        hrDelete.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));
        
        
        Button cancelBtn = (Button)dialog.findViewById(R.id.hour_item_dialog_cancel_btn);  
        cancelBtn.setOnClickListener(new DismissPopupListener(this, dialog));
    }       
    
    
    /**
     * Works like the hour-item popup but uses the cache layout and its ids, with move and copy
     * into the selected hour. selectedView is set before the dialog appears, and the dialog is
     * shown only after every button is wired.
     */
    public void showAppointmentCacheSimpleMenuPopup(View v) {
        AppointmentButton clickedBtn = (AppointmentButton)v;        
        selectedView = v;
        
        Dialog dialog = new Dialog(this, R.style.custom_dialog_style);        
        dialog.setContentView(R.layout.cache_item_click_simple_dialog);     
        
        dialog.setTitle(clickedBtn.getText().toString());
        
        setDialogTitleSize(dialog);
        
        
        
        
        dialog.setCancelable(true);
        
        Button menuEdit = (Button)dialog.findViewById(R.id.cache_item_menu_edit);
        menuEdit.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));
        
        Button menuMoveFromCache = (Button)dialog.findViewById(R.id.cache_item_menu_move2hr);
        menuMoveFromCache.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));
        
        Button menuCopyFromCache = (Button)dialog.findViewById(R.id.cache_item_menu_copy2hr);
        menuCopyFromCache.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));

        
        
        Button menuEmail = (Button)dialog.findViewById(R.id.cache_item_menu_send_email);
        menuEmail.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));

        // The same GSM setting decides whether the SMS and call entries are wired or hidden.
        String phones = settingsValues.getAsString(getResources().getString(R.string.app_cfg_param_useGsm)); 
        if ( phones.trim().equals("Y")) {
        
	        Button menuSms = (Button)dialog.findViewById(R.id.cache_item_menu_send_sms);
	        menuSms.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));

	        Button menuCall = (Button)dialog.findViewById(R.id.cache_item_menu_call);
	        menuCall.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));
        }
        else {
            // remove sms menu entry
        	Button menuSms = (Button)dialog.findViewById(R.id.cache_item_menu_send_sms);
        	menuSms.setVisibility(Button.GONE);

            // remove call menu entry
        	Button BtnCall = (Button)dialog.findViewById(R.id.cache_item_menu_call);
        	BtnCall.setVisibility(Button.GONE);        	
        }
        
        
        
        Button hrDelete = (Button)dialog.findViewById(R.id.cache_item_menu_delete);
        hrDelete.setOnClickListener(new AppointmentMenuPopupListener(this, dialog));
        
        
        Button cancelBtn = (Button)dialog.findViewById(R.id.cache_item_dialog_cancel_btn);
        cancelBtn.setOnClickListener(new DismissPopupListener(this, dialog));
        
        dialog.show();
    }
    
    
    public void showSmsQueueItemMenuPopup(View v) {
    }
    
    
    /**
     * The delete entry only casts selectedView; no row or view is changed. The method returns
     * true.
     */
    public boolean onSmsQueueMenuClick(MenuItem item) {
        switch (item.getItemId()) {            

            case R.id.sms_queue_item_menu_delete:
                Button btnSms;

                if ( selectedView instanceof Button ) {
                    btnSms = (Button)selectedView;
                }
                break;

        }           
        
        return true;
    }
    
    
    /**
     * Opens the slot menu for the selected hour. If several are marked, the last one wins.
     * selectedView is set to it because onHourMenuClick casts selectedView to HourButton.
     */
    public void showFreePlacePopup(View v) {
        
        Calendar calendar = dayController.getSelectedDate();
        LinearLayout llHours = (LinearLayout)findViewById(R.id.hours);
        
        String hourTime = "";
        
        for (int i = 0; i < llHours.getChildCount(); i++) {
            if ( llHours.getChildAt(i) instanceof Button ) {
                HourButton hrBtn = (HourButton)llHours.getChildAt(i);                
                if ( hrBtn.selected == true) {
                    hourTime = hrBtn.getText().toString();
                    selectedView = hrBtn;
                }
            }
        }

        
        // With no slot marked, hourTime stays empty and no popup opens. Any formatted time under
        // four characters is treated the same way.
        if ( hourTime.length() < 4 )
            return;
        
        // The title joins the controller's selected date and the slot's time text, e.g. "<day>
        // <month> <year>  9:00".
        String dateHourTime = String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar);
        dateHourTime += "  " + hourTime;
        
        Dialog dialog = new Dialog(this, R.style.custom_dialog_style);        
        dialog.setContentView(R.layout.free_place_click_dialog);
        
        dialog.setTitle(dateHourTime);        
        
        setDialogTitleSize(dialog);
        
        dialog.setCancelable(true);
        
        Button menuAdd = (Button)dialog.findViewById(R.id.hour_menu_add);
        menuAdd.setOnClickListener(new HourPopupClickListener(this, dialog));
        
        Button menuPutFromCache = (Button)dialog.findViewById(R.id.hour_menu_put_from_cache);
        menuPutFromCache.setOnClickListener(new HourPopupClickListener(this, dialog));
        
        Button menuCopy = (Button)dialog.findViewById(R.id.hour_item_menu_copy_from_cache);
        menuCopy.setOnClickListener(new HourPopupClickListener(this, dialog));
        
        Button cancelBtn = (Button)dialog.findViewById(R.id.hour_dialog_cancel_btn);  
        cancelBtn.setOnClickListener(new HourPopupClickListener(this, dialog));        
        
        dialog.show();
    }
    
    
    
    /**
     * Opens the slot popup for the slot that was long-pressed, storing it in selectedView for
     * onHourMenuClick. The title shows the controller's date and the slot text. Add, put from
     * cache and copy from cache are offered, and delete is hidden.
     */
    public void showHourPopup(View v) {
        
        Button clickedBtn = (Button)v;        
        selectedView = v;
     
        Calendar calendar = dayController.getSelectedDate();
        String dateHourTime = String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar);
        dateHourTime += "  " + clickedBtn.getText().toString();
        
        Dialog dialog = new Dialog(this, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.hour_click_dialog);              
        
        dialog.setTitle(dateHourTime);
        setDialogTitleSize(dialog);
        
        dialog.setCancelable(true);
        
        Button menuAdd = (Button)dialog.findViewById(R.id.hour_menu_add);
        menuAdd.setOnClickListener(new HourPopupClickListener(this, dialog));
        
        Button menuPutFromCache = (Button)dialog.findViewById(R.id.hour_menu_put_from_cache);
        menuPutFromCache.setOnClickListener(new HourPopupClickListener(this, dialog));
        
        Button menuCopyFromCache = (Button)dialog.findViewById(R.id.hour_menu_copyFromCache);
        menuCopyFromCache.setOnClickListener(new HourPopupClickListener(this, dialog));

        Button menuDelete = (Button)dialog.findViewById(R.id.hour_menu_delete);
        menuDelete.setVisibility(View.GONE);
        
        Button cancelBtn = (Button)dialog.findViewById(R.id.hour_dialog_cancel_btn);  
        cancelBtn.setOnClickListener(new HourPopupClickListener(this, dialog));
        
        dialog.show();
    }
    
    
    /**
     * Runs each time the screen becomes visible. It runs the startup check, reloads the settings
     * snapshot and builds a new controller over the hours and reservations layouts. It then hides
     * the footer, sends "ST" to the reminder service, loads the stored view-days count and redraws
     * the cache strip and the hour list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        // The startup check runs before settings are loaded, so the snapshot below reflects
        // anything it writes.
        StartupHelper.checkStartup(activity, dbHelper);
        
        if ( startIntent.getStringExtra("start_lang") == null ) {
        }
        
        settingsValues = SettingsStore.loadSettings(activity.getApplicationContext());
        
        activity.setTitle(getApplicationContext().getResources().getString(R.string.text_act_title_new_settings));
        
        dayReservationsLayout = (LinearLayout) findViewById(R.id.day1_reservations);
        hoursLayout = (LinearLayout) findViewById(R.id.hours);
        
        // The controller needs the layouts, itemMinHeight and density set earlier. It must exist
        // before buildHours, which reads its visible-day count.
        dayController = new CalendarLayoutBuilder(activity, activity.getApplicationContext(), settingsStore, dbHelper, hoursLayout, dayReservationsLayout, itemMinHeight, density);
        
        LinearLayout footer = (LinearLayout) findViewById(R.id.listview_footerA);
        footer.setVisibility(View.GONE);
     
        
        ReminderService.dispatchAction(activity, "ST", "");
        
        
        
        // The stored count goes to the controller before buildHours, so the date label and hour
        // range use it.
        viewDays = loadViewDays();
        
        dayController.setVisibleDays(viewDays);
        
        // show cache buttons if necessary at start        
        refreshCacheItems();        
        
        // refresh hour controls
        buildHours(selectedYear, selectedMonth, selectedDay);
    }    
}
