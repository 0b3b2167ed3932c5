/*
 * Robolectric tests that drive the screens reached from the options menu of CsAppMl21Activity:
 * settings with its folder chooser and log viewer, the month view, the to-do list, group messages
 * and the export to a file. Each test first seeds settings, customers and appointments through the
 * static AppFixture helpers, then openMain builds the main screen so that it reads them. After
 * that, menu or open clicks the top-left button and an entry of the dialog it shows. Robolectric
 * hands no result back on its own, so back passes a finished child's result code and intent to its
 * opener. Export tests queue the AsyncTask work so they can check the progress state before the
 * job runs.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gmin.app.reservations.hr.free.shape.DayButton;
import gmin.app.reservations.hr.free.tdl.ToDoTasksActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The options menu's other screens, each opened from the appointments screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * A new folder for each test, removed afterwards; it serves as the backup folder and as the
	 * start of the folder chooser.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The controller is kept, not only the activity, because the settings test has to pause, stop,
	 * restart and resume the main screen around the child screen's lifetime.
	 */
	private ActivityController<CsAppMl21Activity> mainC;
	private CsAppMl21Activity main;

	@Before
	public void setUp() throws Exception {
		// The main screen is not built here: tests must write settings and rows first, because the
		// screen reads them when it is created.
		startApp();
	}

	private void openMain() {
		// setup() runs create, start and resume. The idle() that follows lets posted work finish
		// before any view is read.
		mainC = Robolectric.buildActivity(CsAppMl21Activity.class).setup();
		main = mainC.get();
		idle();
	}

	/** Top-left button -> options menu -> the given entry. */
	private void menu(int entry) {
		// Needs openMain first, since main is null until then. The options menu is a Dialog, so
		// the entry is looked up in the latest dialog. The idle() afterwards lets the click's
		// posted work, such as starting an activity, take effect.
		main.findViewById(R.id.hour_btns_topSpare).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		idle();
	}

	private <T extends Activity> T open(int entry, Class<T> type) {
		menu(entry);
		// The started activity is looked up with main as the starter, so the entry must start its
		// screen from main and not from a dialog's own context.
		return nextStarted(main, type);
	}

	/** Hands the finished screen's result to the one that opened it. */
	private static void back(Activity opener, Activity child) {
		// Asserting first that the child is finishing makes a screen that never calls finish()
		// fail here, instead of quietly passing its result on. receiveResult matches the child's
		// starting intent against the opener's request.
		assertTrue(child.isFinishing());
		shadowOf(opener).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private String shownDay() {
		// The first DayButton in days_header is the first day shown. Its fields are joined as
		// year-month-day and compared against Calendar.get values, so the month is zero-based: 15
		// March 2031 gives "2031-2-15".
		DayButton first = (DayButton) ((ViewGroup) main.findViewById(R.id.days_header)).getChildAt(0);
		return first.year + "-" + first.month + "-" + first.day;
	}

	/**
	 * Depth-first, in layout order. Buttons and check boxes are TextViews too, so their labels are
	 * collected. Callers use an index in this list as a row index, which holds only while each row
	 * yields exactly one text.
	 */
	private static List<String> texts(ViewGroup g) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView) out.add(((TextView) v).getText().toString());
			else if (v instanceof ViewGroup) out.addAll(texts((ViewGroup) v));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Reads the stored setting rather than the field on screen, so an assert here shows what was
	 * actually saved.
	 */
	private static String cfg(int key) {
		return SettingsStore.loadSettings(context()).getAsString(s(key));
	}

	@Test
	public void settingsEditAndApplyOnReturn() throws Exception {
		// The root holds a single subfolder, so the chooser is expected to list it as "bk/".
		File root = tmp.newFolder("sd");
		File bk = new File(root, "bk");
		assertTrue(bk.mkdir());
		setConfig(s(R.string.app_cfg_param_bcp_path), root.getPath());
		setConfig(s(R.string.app_cfg_param_useGsm), "N");
		openMain();
		AppConfigActivity cfg = open(R.id.app_opt_settings, AppConfigActivity.class);
		// The main screen goes to the background, as it would behind the settings screen; it is
		// restarted before the result is handed back.
		mainC.pause().stop();
		// With nothing set, the settings screen shows 8:00 as the first hour and 30 as the slot
		// size.
		assertEquals("8:00", text(cfg, R.id.cfg_show_from_hour));
		assertEquals("30", text(cfg, R.id.cfg_time_slot_size));
		assertEquals(root.getPath(), text(cfg, R.id.cfg_bcp_path));
		assertFalse(((CheckBox) cfg.findViewById(R.id.cfg_use_gsm)).isChecked());
		assertTrue(((CheckBox) cfg.findViewById(R.id.cfg_show_photo_dlg)).isChecked());

		// the backup folder is picked in the file manager, starting at the current one
		cfg.findViewById(R.id.cfg_bcp_path_btn).performClick();
		// The chooser opens at the path currently in the field, which is the temp root.
		FileManagerActivity fm = nextStarted(cfg, FileManagerActivity.class);
		List<String> listed = texts((ViewGroup) fm.findViewById(R.id.data_rows));
		assertTrue(listed.toString(), listed.contains("bk/"));
		((ViewGroup) ((ViewGroup) fm.findViewById(R.id.data_rows)).getChildAt(listed.indexOf("bk/"))).getChildAt(1).performClick();
		fm.findViewById(R.id.ok_btn).performClick();
		back(cfg, fm);
		// The result of the chooser replaces the path in the field; it is saved only on OK.
		assertEquals(bk.getPath(), text(cfg, R.id.cfg_bcp_path));

		cfg.findViewById(R.id.cfg_sms_log_btn).performClick();
		LogViewActivity log = nextStarted(cfg, LogViewActivity.class);
		assertEquals(s(R.string.text_SmsLogFile), text(log, R.id.hdr_label));

		type(cfg, R.id.cfg_show_from_hour, "10:00");
		type(cfg, R.id.cfg_show_to_hour, "12:00");
		// An empty slot size makes the whole form invalid. The toast appears, the screen stays
		// open, and none of the fields is saved, not even the valid 10:00 typed above.
		type(cfg, R.id.cfg_time_slot_size, "");
		cfg.findViewById(R.id.ok_btn).performClick();
		assertEquals(s(R.string.alert_bad_settings), ShadowToast.getTextOfLatestToast());
		assertFalse(cfg.isFinishing());
		assertEquals("8:00", cfg(R.string.app_cfg_param_show_from_hour));
		assertEquals("30", cfg(R.string.app_cfg_param_time_slot_size));
		type(cfg, R.id.cfg_time_slot_size, "60");
		type(cfg, R.id.cfg_sms_sign, "Salon Ann");
		((CheckBox) cfg.findViewById(R.id.cfg_use_gsm)).setChecked(true);
		((CheckBox) cfg.findViewById(R.id.cfg_show_photo_dlg)).setChecked(false);
		// With every field valid, one OK saves them all together, the chosen backup folder
		// included.
		cfg.findViewById(R.id.ok_btn).performClick();
		assertEquals("10:00", cfg(R.string.app_cfg_param_show_from_hour));
		assertEquals("Salon Ann", cfg(R.string.app_cfg_param_sms_sign));
		assertEquals(bk.getPath(), cfg(R.string.app_cfg_param_bcp_path));
		assertEquals("Y", cfg(R.string.app_cfg_param_useGsm));
		// The photo-dialog flag is stored as "false", while useGsm is stored as "Y": the settings
		// use two encodings for a yes/no value.
		assertEquals("false", cfg(R.string.app_cfg_param_show_create_user_photo_dlg));

		// Restart, then the result, then resume follows the order in which Android returns to a
		// screen. The hour column is rebuilt from the new settings: from 10:00 to 12:00 with
		// 60-minute slots gives three rows, so the last hour is included.
		mainC.restart();
		back(main, cfg);
		mainC.resume();
		assertEquals(Arrays.asList("10:00 AM", "11:00 AM", "12:00 PM"), texts((ViewGroup) main.findViewById(R.id.hours)));
	}

	@Test
	public void folderChooserGoesUpToTopLevel() throws Exception {
		openMain();
		AppConfigActivity cfg = open(R.id.app_opt_settings, AppConfigActivity.class);
		type(cfg, R.id.cfg_bcp_path, tmp.newFolder("sd").getPath());
		cfg.findViewById(R.id.cfg_bcp_path_btn).performClick();
		FileManagerActivity fm = nextStarted(cfg, FileManagerActivity.class);
		ViewGroup rows = (ViewGroup) fm.findViewById(R.id.data_rows);
		// "../" is clicked again and again until the listing stops offering it. The loop ends only
		// if the file-system root shows no "../" entry.
		for (List<String> listed = texts(rows); listed.contains("../"); listed = texts(rows))
			((ViewGroup) rows.getChildAt(listed.indexOf("../"))).getChildAt(1).performClick();
		assertEquals("/", text(fm, R.id.fm_path));
	}

	@Test
	public void monthViewPicksDayShown() {
		openMain();
		MonthViewActivity month = open(R.id.app_opt_monthView, MonthViewActivity.class);
		Calendar day = Calendar.getInstance();
		// 45 days ahead usually falls in another month, so the month view has to move and not just
		// pick a day in the current month.
		day.add(Calendar.DAY_OF_MONTH, 45);
		((CalendarView) month.findViewById(R.id.month_calendar)).setDate(day.getTimeInMillis());
		month.findViewById(R.id.ok_btn).performClick();
		back(main, month);
		// Choosing a date and pressing OK makes that date the first day the main screen shows.
		assertEquals(day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH), shownDay());
	}

	@Test
	public void tasksListAddAndTickDone() {
		openMain();
		ToDoTasksActivity tasks = open(R.id.app_opt_tasks, ToDoTasksActivity.class);
		type(tasks, R.id.todo_title_edit, "Order towels");
		tasks.findViewById(R.id.todo_add_btn).performClick();
		ViewGroup rows = tasks.findViewById(R.id.todo_rows);
		assertEquals(Arrays.asList("Order towels"), texts(rows));

		((CheckBox) rows.getChildAt(0)).setChecked(true);
		// Reads the task table directly, with no selection, so the first row is the task added
		// above.
		Cursor c = db().getReadableDatabase().query(s(R.string.db_tbl_todotask),
				new String[] { s(R.string.tc_todotask_title), s(R.string.tc_todotask_done), s(R.string.tc_todotask_done_ts) },
				null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Order towels", c.getString(0));
		assertEquals(1, c.getInt(1));
		// A done task also gets a timestamp greater than zero, set when it is ticked.
		assertTrue(c.getLong(2) > 0);
		c.close();

		// a new visit lists it ticked
		tasks = open(R.id.app_opt_tasks, ToDoTasksActivity.class);
		assertTrue(((CheckBox) ((ViewGroup) tasks.findViewById(R.id.todo_rows)).getChildAt(0)).isChecked());
	}

	@Test
	public void groupMessageByMailAndSms() {
		// GSM is on so that the SMS button is offered.
		setConfig(s(R.string.app_cfg_param_useGsm), "Y");
		addCustomer("Adams", "Ann", "111", "ann@x", servant(1));
		addCustomer("Brown", "Bob", "222", "bob@x", servant(1));
		addCustomer("Clark", "Cid", "", "cid@x", servant(1)); // no phone: mailed, not texted
		openMain();
		MassMessageActivity2 mm = open(R.id.app_opt_grpmsg, MassMessageActivity2.class);
		ViewGroup rows = mm.findViewById(R.id.mm_customer_rows);
		assertEquals(Arrays.asList("Adams Ann", "Brown Bob", "Clark Cid"), texts(rows));
		((CheckBox) rows.getChildAt(0)).setChecked(true);
		((CheckBox) rows.getChildAt(2)).setChecked(true);
		type(mm, R.id.mm_message_edit, "Closed on Monday");

		mm.findViewById(R.id.mm_email_btn).performClick();
		// The mail intent is wrapped: the started intent carries the ACTION_SEND intent in
		// EXTRA_INTENT, as a chooser intent does.
		Intent mail = shadowOf(mm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Both checked customers are mailed, the one without a phone too; the unchecked one is
		// left out.
		assertArrayEquals(new String[] { "ann@x", "cid@x" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Closed on Monday", mail.getStringExtra(Intent.EXTRA_TEXT));

		mm.findViewById(R.id.mm_sms_btn).performClick();
		Intent sms = shadowOf(mm).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Only the checked customer who has a phone number is texted, so the smsto: URI holds a
		// single number.
		assertEquals("smsto:111", sms.getData().toString());
		assertEquals("Closed on Monday", sms.getStringExtra("sms_body"));
	}

	@Test
	public void groupSmsNotOfferedWithoutPhone() {
		setConfig(s(R.string.app_cfg_param_useGsm), "N");
		openMain();
		MassMessageActivity2 mm = open(R.id.app_opt_grpmsg, MassMessageActivity2.class);
		// With GSM off, the SMS button is GONE, not merely disabled.
		assertEquals(View.GONE, mm.findViewById(R.id.mm_sms_btn).getVisibility());
	}

	/** Save to file with the export's background work held until run() is called. */
	private Runnable saveToFile() {
		// The paused AsyncTask executor is replaced with jobs::add, so the export's background
		// work is queued instead of run. Exactly one job is expected per export. The returned
		// Runnable runs it and then idles, so onPostExecute is delivered. Call it only after
		// openMain.
		List<Runnable> jobs = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		menu(R.id.app_opt_save2file);
		assertEquals(1, jobs.size());
		return () -> {
			jobs.get(0).run();
			idle();
		};
	}

	private void addAt(long user, Calendar d, int h, int min) {
		// Each appointment added here lasts 45 minutes and has the OK state.
		addAppointment(user, servant(1), d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH), h, min, 45,
				i(R.integer.APPOINTMENT_STATE_OK));
	}

	private static Calendar day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c;
	}

	private static String ymd(Calendar c) {
		// Zero-padded year-month-day with a 1-based month, for example 2031-03-05, as written in
		// the export file. It differs from shownDay, which uses the zero-based Calendar month.
		return String.format("%tY-%tm-%td", c, c, c);
	}

	@Test
	public void saveShownDaysToFile() throws Exception {
		// The folder is not created here, yet one file is expected in it afterwards, so the export
		// has to create the backup folder itself.
		File folder = new File(tmp.getRoot(), "backup");
		setConfig(s(R.string.app_cfg_param_bcp_path), folder.getPath());
		long ann = addCustomer("Smith", "Ann", "555123", "a@x", servant(1));
		addAt(ann, day(1), 9, 30);
		openMain();
		Runnable export = saveToFile();
		// the progress dialog is up and holds the screen's orientation
		assertTrue(CsAppMl21Activity.progressDialog.isShowing());
		// While the export runs, the screen is locked to portrait; both the dialog and the lock
		// are checked again once the job has run.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		export.run();
		assertFalse(CsAppMl21Activity.progressDialog.isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());

		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		// The toast gives the number of appointments saved and the full path of the new file.
		assertEquals("1 appointments saved to " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
		// The first line is left out of the check. The appointment line has tab-separated fields:
		// the date, the time as zero-padded 24-hour HH:mm, the length, "surname given", the phone,
		// then "title" and "note".
		assertEquals(ymd(day(1)) + "\t09:30\t45 min\tSmith Ann\t555123\ttitle\tnote", lines.get(1));
	}

	@Test
	public void exportTakesShownDaysOnly() throws Exception {
		File folder = tmp.newFolder("backup");
		setConfig(s(R.string.app_cfg_param_bcp_path), folder.getPath());
		// Seven days are shown: today through today+6. Yesterday and day 7 are outside, while
		// 23:00 on day 6 is inside, so the file has the first line plus two appointments.
		setConfig(s(R.string.app_cfg_param_view_days), "7");
		long ann = addCustomer("Smith", "Ann", "555123", "a@x", servant(1));
		addAt(ann, day(-1), 9, 0);
		addAt(ann, day(0), 9, 0);
		addAt(ann, day(6), 23, 0);
		addAt(ann, day(7), 9, 0);
		openMain();
		saveToFile().run();
		List<String> lines = Files.readAllLines(folder.listFiles()[0].toPath(), StandardCharsets.UTF_8);
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).startsWith(ymd(day(0)) + "\t09:00"));
		assertTrue(lines.get(2).startsWith(ymd(day(6)) + "\t23:00"));
	}

	@Test
	public void exportTellsWhyItFailed() throws Exception {
		// the backup folder setting names a path below a plain file: it can't be created
		File plain = tmp.newFile("plain");
		setConfig(s(R.string.app_cfg_param_bcp_path), new File(plain, "backup").getPath());
		openMain();
		saveToFile().run();
		// The toast starts with "Backup failed: " and goes on to the reason. The orientation lock
		// is released on failure too.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Backup failed: "));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
	}
}
