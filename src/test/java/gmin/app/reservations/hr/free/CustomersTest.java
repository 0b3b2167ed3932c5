/*
 * Robolectric tests that drive the customer screens from start to end: the list, the add and edit
 * form, phone-book linking, picking and renaming services, taking photos, and the call, SMS and
 * e-mail intents. Each test builds activities through Robolectric controllers and clicks their
 * views. It then checks either the intents they started or the rows stored through UserRepository
 * and the table counts. The framework never launches child screens here: a test reads the intent
 * the parent started for a result, builds the child from it, and feeds the child's result back to
 * the parent in lifecycle order. setUp has to run first, because it registers the contacts stub
 * and sets the configuration the screens read.
 */
package gmin.app.reservations.hr.free;

import static gmin.app.reservations.hr.free.AppFixture.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProviderStub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The customers list, the customer form, phone book, services, photos, call/SMS/e-mail. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

	@Before
	public void setUp() throws Exception {
		// Registered before startApp so that every phone-book write by the form, and every
		// contactData query, goes to the stub provider under the real contacts authority.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		startApp();
		// Telephony is switched on and useGsm is set to Y, so call and SMS stay visible by
		// default; phoneSettingOtherThanYHidesCallAndSms overrides this. The SMS signature is
		// later checked as the ending of both SMS and e-mail bodies.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		setConfig(s(R.string.app_cfg_param_useGsm), "Y");
		setConfig(s(R.string.app_cfg_param_sms_sign), "Salon Ann");
		// Drops intents left over from startApp, so that the first getNextStartedActivity in a
		// test returns only what that test triggered.
		shadowOf((android.app.Application) context()).clearNextStartedActivities();
	}

	@Test
	public void customersListFilterAddOpenAndMenu() throws Exception {
		// The id is kept to match the user_db_id extra later; Brown is added second but sorts
		// first, which shows the list orders by surname and not by insertion.
		long smith = addCustomer("Smith", "John", "555", "j@x.org", servant(1));
		addCustomer("Brown", "Anna", "", "a@x.org", servant(1)); // no phone number
		CustomersActivity list = customers().get();
		assertEquals(asList("Brown Anna", "Smith John"), rows(list));
		// The lower-case filter still matches Smith, and it stays applied for the rest of the
		// test, so row 0 below is always Smith.
		type(list, R.id.cu_filter_input, "smi");
		assertEquals(asList("Smith John"), rows(list));

		// Add opens a blank form for a result under ADD_USER_ACTIVITY_ID; child checks the class
		// and the request code before building it.
		list.findViewById(R.id.add_new_btn).performClick();
		CreateUserActivity form = child(list, CreateUserActivity.class, R.integer.ADD_USER_ACTIVITY_ID).get();
		assertEquals("||", text(form, R.id.first_name) + "|" + text(form, R.id.name) + "|" + text(form, R.id.tel_no));

		// A plain tap opens CsAppMl21Activity for the tapped customer, passing the database id
		// under user_db_id.
		row(list, 0).performClick();
		IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CsAppMl21Activity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(smith, open.intent.getLongExtra("user_db_id", -1));

		// Each menu call long-presses row 0 and clicks one button in the dialog that opens; edit
		// gives a form whose userDbId is Smith's id.
		menu(list, 0, R.id.edit_btn);
		assertEquals(smith, child(list, CreateUserActivity.class, R.integer.ADD_USER_ACTIVITY_ID).get().userDbId);
		menu(list, 0, R.id.email_btn);
		// The e-mail goes through a wrapping intent whose EXTRA_INTENT holds the send intent; with
		// no desk address configured, only the customer's address is listed.
		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "j@x.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Salon Ann"));
		menu(list, 0, R.id.sms_btn);
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:555"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").endsWith("Salon Ann"));
		// SMS and call both use the stored number 555, as smsto: and tel: URIs.
		menu(list, 0, R.id.call_btn);
		assertEquals(Uri.parse("tel:555"), shadowOf(list).getNextStartedActivity().getData());
	}

	@Test
	public void createEditAndDeleteCustomer() throws Exception {
		CustomersActivity list = customers().get();
		list.findViewById(R.id.add_new_btn).performClick();
		CreateUserActivity form = child(list, CreateUserActivity.class, R.integer.ADD_USER_ACTIVITY_ID).get();
		// fill puts the surname in the first_name field, so "Smith" is stored as the surname, as
		// the result intent below shows.
		fill(form, "Smith", "John", "555", "j@x.org", "Main St 1", "tea");
		form.findViewById(R.id.ok_btn).performClick();
		// Saving finishes the form with RESULT_OK and returns the new id and both names under keys
		// taken from string resources.
		Intent back = shadowOf(form).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		long id = back.getLongExtra("user_db_id", -1);
		assertEquals("Smith John", back.getStringExtra(s(R.string.tc_user_surname)) + " " + back.getStringExtra(s(R.string.tc_user_name)));
		ContentValues u = UserRepository.getUser(context(), id);
		// The form never picked a service group, so the saved group id is the default servant id.
		assertEquals("Smith|John|555|j@x.org|Main St 1|tea|" + DefaultServantStore.getDefaultServantId(context()), user(u));

		// A fresh list is built, because the one above was created before the customer existed.
		list = customers().get();
		menu(list, 0, R.id.edit_btn);
		form = child(list, CreateUserActivity.class, R.integer.ADD_USER_ACTIVITY_ID).get();
		assertEquals("Smith", text(form, R.id.first_name));
		assertEquals("tea", text(form, R.id.note));
		// Only the phone field changes; saving updates the same id rather than adding a row.
		type(form, R.id.tel_no, "777");
		form.findViewById(R.id.ok_btn).performClick();
		assertEquals("777", UserRepository.getUser(context(), id).getAsString(s(R.string.tc_user_tel_no)));

		// An appointment is added for this customer, so the delete below is shown to remove
		// appointments too.
		addAppointment(id, servant(1), 2026, 0, 5, 9, 0, 30, 1);
		menu(list, 0, R.id.edit_btn);
		form = child(list, CreateUserActivity.class, R.integer.ADD_USER_ACTIVITY_ID).get();
		// Delete first shows a confirmation dialog; OK finishes the form and removes the customer
		// and the appointment, which leaves the table empty.
		form.findViewById(R.id.delete_btn).performClick();
		dialogClick(R.id.ok_btn);
		assertTrue(form.isFinishing());
		assertNull(UserRepository.getUser(context(), id));
		assertEquals(0, count(s(R.string.db_tbl_appointment), null));
	}

	@Test
	public void copyToPhoneBookCreatesUpdatesAndRemovesContact() throws Exception {
		CreateUserActivity form = newForm().get();
		fill(form, "Smith", "John", "555", "j@x.org", "Main St 1", "");
		((CheckBox) form.findViewById(R.id.chk_cp_to_phone)).setChecked(true);
		form.findViewById(R.id.ok_btn).performClick();
		long id = form.userDbId;
		int contact = phonebookId(id);
		assertTrue(contact > 0);
		assertEquals("Smith John", contactData(contact, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
		assertEquals("555", contactData(contact, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));

		form = editForm(id).get();
		// The box comes back checked on edit because the user row holds a contact id.
		assertTrue(((CheckBox) form.findViewById(R.id.chk_cp_to_phone)).isChecked());
		type(form, R.id.tel_no, "777");
		form.findViewById(R.id.ok_btn).performClick();
		// Editing reuses the same contact and rewrites its phone data instead of creating a second
		// contact.
		assertEquals(contact, phonebookId(id));
		assertEquals("777", contactData(contact, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));

		form = editForm(id).get();
		((CheckBox) form.findViewById(R.id.chk_cp_to_phone)).setChecked(false);
		form.findViewById(R.id.ok_btn).performClick();
		assertEquals(-1, phonebookId(id));
		assertNull(contactData(contact, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
	}

	@Test
	public void serviceGroupPickAndRenameServices() throws Exception {
		ActivityController<CreateUserActivity> c = newForm();
		CreateUserActivity form = c.get();
		fill(form, "Smith", "John", "555123", "", "", "");
		form.findViewById(R.id.customer_group_sel_btn).performClick();
		// The group button starts ChooseServiceActivity for a result under
		// EDIT_SERVANT_ACTIVITY_ID.
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(i(R.integer.EDIT_SERVANT_ACTIVITY_ID), pick.requestCode);
		ChooseServiceActivity choose = Robolectric.buildActivity(ChooseServiceActivity.class, pick.intent).setup().get();
		// Because the chooser floats, the form is paused only, so pause, result and resume are
		// driven without stop or restart.
		assertTrue(choose.getWindow().isFloating()); // so the form under it is only paused
		ViewGroup scroll = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
		// The content's first child scrolls a container of service buttons; index 4 is the fifth
		// service, matching servant(5) below.
		Button fifth = (Button) ((ViewGroup) scroll.getChildAt(0)).getChildAt(4);
		fifth.performClick();
		c.pause();
		shadowOf(form).receiveResult(pick.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		c.resume();
		Button group = (Button) form.findViewById(R.id.customer_group_sel_btn);
		assertEquals(fifth.getText(), group.getText());
		// The group button takes the picked button's text and the fifth service's selector
		// background.
		assertEquals(R.drawable.service5_selector, shadowOf(group.getBackground()).getCreatedFromResId());
		assertEquals("Smith|John|555123", text(form, R.id.first_name) + "|" + text(form, R.id.name) + "|" + text(form, R.id.tel_no));

		// the services screen covers the form; typed fields and the picked service stay on return,
		// and the service button shows the new name
		form.findViewById(R.id.edit_cu_group_btn).performClick();
		// The form is paused before the full-screen groups screen is built and stopped only after
		// it, the order Android uses when a child covers the parent.
		c.pause();
		pick = shadowOf(form).getNextStartedActivityForResult();
		CustomerGroupsActiivity groups = Robolectric.buildActivity(CustomerGroupsActiivity.class, pick.intent).setup().get();
		c.stop();
		// nameEdits index 4 is the fifth service's name field; the last child of the rows
		// container is the button that stores the names and finishes the screen.
		groups.nameEdits.get(4).setText("Hair");
		ViewGroup rows = (ViewGroup) groups.nameEdits.get(0).getParent();
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		assertTrue(groups.isFinishing());
		assertEquals("Hair", DefaultServantStore.getServant(context(), servant(5)).getAsString(s(R.string.tc_servant_name)));
		// Restart, then the result, then resume: the order returnTo uses, split here because stop
		// had to follow the child's creation.
		c.restart();
		shadowOf(form).receiveResult(pick.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		c.resume();
		assertEquals("Smith|John|555123", text(form, R.id.first_name) + "|" + text(form, R.id.name) + "|" + text(form, R.id.tel_no));
		// The label is checked only for its ending, so it may carry text before the service name.
		assertTrue(group.getText().toString().endsWith("Hair"));

		form.findViewById(R.id.ok_btn).performClick();
		ContentValues saved = UserRepository.getUser(context(), form.userDbId);
		assertEquals("555123", saved.getAsString(s(R.string.tc_user_tel_no)));
		// The value is boxed as Integer so that assertEquals compares the same box type that
		// getAsInteger returns.
		assertEquals((Integer) (int) servant(5), saved.getAsInteger(s(R.string.tc_user_group_id)));
	}

	@Test
	public void photoTakenShownViewedAndLongPressed() throws Exception {
		long id = addCustomer("Smith", "John", "555", "", servant(1));
		ActivityController<CreateUserActivity> c = editForm(id);
		CreateUserActivity form = c.get();
		form.findViewById(R.id.add_photo_btn).performClick();
		// With the photo-dialog setting left at its default, the click only opens a dialog; the
		// camera starts after its OK.
		assertNull(shadowOf(form).getNextStartedActivity()); // the photo-dialog setting asks first
		dialogClick(R.id.ok_btn);
		IntentForResult cam = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(i(R.integer.CAMERA_REQUEST_ACTIVITY_ID), cam.requestCode);
		// The camera request carries the customer id so CameraActivity can store the photo against
		// that customer.
		assertEquals(id, cam.intent.getLongExtra("user_db_id", -1));

		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cam.intent).setup().get();
		// CameraActivity starts the system capture at once, giving a file URI in EXTRA_OUTPUT
		// where the picture is to be written.
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A real 64 by 48 PNG is written to that path, so the viewer below can decode it into a
		// BitmapDrawable.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", shot); // the camera app's picture
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// A RESULT_OK capture stores exactly one photo row that pairs the customer id with the
		// file path.
		assertEquals(1, count(s(R.string.db_tbl_cuphoto), s(R.string.tc_cuphoto_cuId) + " = ? AND " + s(R.string.tc_cuphoto_fname) + " = ?", "" + id, shot.getPath()));
		// The capture result has no data intent, so null is passed on to the form.
		returnTo(c, cam, shadowOf(camera).getResultCode(), null);

		ViewGroup photos = (ViewGroup) form.findViewById(R.id.photo_list);
		assertEquals(1, photos.getChildCount());
		// A tap opens a viewer dialog with the decoded image; tapping the image closes it.
		photos.getChildAt(0).performClick();
		Dialog viewer = ShadowDialog.getLatestDialog();
		ImageView big = (ImageView) viewer.findViewById(R.id.imageView1);
		assertTrue(big.getDrawable() instanceof BitmapDrawable);
		big.performClick();
		assertFalse(viewer.isShowing());
		// A long press asks for confirmation, naming the file path after "Photo : ".
		photos.getChildAt(0).performLongClick();
		assertEquals("Photo : " + shot.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text)).getText().toString());
	}

	@Test
	public void callSmsAndEmailNow() throws Exception {
		// The configured desk address is listed ahead of the customer's own address in the e-mail
		// recipients.
		setConfig(s(R.string.app_cfg_param_email_contact_ids), "desk@x.org");
		CreateUserActivity form = editForm(addCustomer("Smith", "John", "555", "j@x.org", servant(1))).get();
		form.findViewById(R.id.call_now).performClick();
		Intent call = shadowOf(form).getNextStartedActivity();
		// Call from the form opens the dialer with ACTION_DIAL, not a direct call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:555"), call.getData());
		form.findViewById(R.id.sms_now).performClick();
		Intent sms = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:555"), sms.getData());
		form.findViewById(R.id.email_now).performClick();
		// The main looper is advanced before the e-mail intent is read, unlike call and SMS, which
		// are read straight after their clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "desk@x.org", "j@x.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void nameLengthRefusal() throws Exception {
		CreateUserActivity form = newForm().get();
		// A one-letter surname and name are refused: the form stays open and no user row is
		// written.
		fill(form, "A", "B", "555", "", "", "");
		form.findViewById(R.id.ok_btn).performClick();
		assertFalse(form.isFinishing());
		assertEquals(0, count(s(R.string.db_tbl_user), null));
		// A two-letter surname with an empty name is accepted and saved under that surname.
		type(form, R.id.first_name, "Al");
		type(form, R.id.name, "");
		form.findViewById(R.id.ok_btn).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, count(s(R.string.db_tbl_user), s(R.string.tc_user_surname) + " = ?", "Al"));
	}

	@Test
	public void deleteOnlyAfterConfirmationAndOnlyThatCustomersAppointments() throws Exception {
		long a = addCustomer("Smith", "John", "555", "", servant(1));
		long b = addCustomer("Brown", "Anna", "556", "", servant(1));
		addAppointment(a, servant(1), 2026, 0, 5, 9, 0, 30, 1);
		addAppointment(b, servant(1), 2026, 0, 5, 10, 0, 30, 1);
		// A new form has no customer yet, so its delete button is disabled.
		assertFalse(newForm().get().findViewById(R.id.delete_btn).isEnabled());
		CreateUserActivity form = editForm(a).get();
		form.findViewById(R.id.delete_btn).performClick();
		// Cancel in the confirmation dialog leaves both customers in place.
		dialogClick(R.id.cancel_btn);
		assertEquals(2, count(s(R.string.db_tbl_user), null));
		form.findViewById(R.id.delete_btn).performClick();
		dialogClick(R.id.ok_btn);
		assertEquals(1, count(s(R.string.db_tbl_user), null));
		// Only customer a's appointment is removed; b's appointment, the only one left, still
		// points to b.
		assertEquals(1, count(s(R.string.db_tbl_appointment), s(R.string.tc_appointment_user_id) + " = ?", "" + b));
		assertEquals(1, count(s(R.string.db_tbl_appointment), null));
	}

	@Test
	public void phoneBookLinkAddedOnEditOfUnlinkedCustomer() throws Exception {
		long id = addCustomer("Smith", "John", "555", "", servant(1));
		CreateUserActivity form = editForm(id).get();
		CheckBox box = (CheckBox) form.findViewById(R.id.chk_cp_to_phone);
		// A customer added without the form has no phone-book link, so the box starts unchecked.
		assertFalse(box.isChecked());
		box.setChecked(true);
		// Checking the box on edit creates the contact with the stored number.
		form.findViewById(R.id.ok_btn).performClick();
		int contact = phonebookId(id);
		assertTrue(contact > 0);
		assertEquals("555", contactData(contact, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
	}

	@Test
	public void phoneSettingOtherThanYHidesCallAndSms() throws Exception {
		setConfig(s(R.string.app_cfg_param_useGsm), "N");
		addCustomer("Smith", "John", "555", "", servant(1));
		CustomersActivity list = customers().get();
		row(list, 0).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// With useGsm other than Y, the list menu hides SMS and call, and the form hides its call,
		// SMS and phone-book controls.
		assertEquals(View.GONE, menu.findViewById(R.id.sms_btn).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.call_btn).getVisibility());
		CreateUserActivity form = newForm().get();
		assertEquals(View.GONE, form.findViewById(R.id.call_now).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.sms_now).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.phone_contacts_rl).getVisibility());
	}

	@Test
	public void photoSettingFalseOpensCameraAtOnceAndCancelledShotStoresNothing() throws Exception {
		setConfig(s(R.string.app_cfg_param_show_create_user_photo_dlg), "false");
		long id = addCustomer("Smith", "John", "555", "", servant(1));
		CreateUserActivity form = editForm(id).get();
		// With the dialog setting false, the click starts CameraActivity at once, with no
		// confirmation dialog.
		form.findViewById(R.id.add_photo_btn).performClick();
		IntentForResult cam = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), cam.intent.getComponent().getClassName());
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cam.intent).setup().get();
		// A cancelled capture is passed on as RESULT_CANCELED, and no photo row is stored.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		assertEquals(0, count(s(R.string.db_tbl_cuphoto), null));
	}

	// ---- helpers ----

	/** the customers screen, started with the intent the app menu uses */
	private static ActivityController<CustomersActivity> customers() {
		return Robolectric.buildActivity(CustomersActivity.class, new Intent(context(), CustomersActivity.class)).setup();
	}

	/** the form as the list's Add button opens it */
	private static ActivityController<CreateUserActivity> newForm() {
		return Robolectric.buildActivity(CreateUserActivity.class, new Intent(context(), CreateUserActivity.class)).setup();
	}

	/** the form as the list menu's edit opens it */
	private static ActivityController<CreateUserActivity> editForm(long id) {
		return Robolectric.buildActivity(CreateUserActivity.class, new Intent(context(), CreateUserActivity.class).putExtra("user_db_id", id)).setup();
	}

	/**
	 * Asserts that from started the expected activity class under the expected request code, then
	 * builds that child from the same intent so it gets the parent's extras.
	 */
	private static <T extends Activity> ActivityController<T> child(Activity from, Class<T> type, int requestCode) {
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		assertEquals(i(requestCode), next.requestCode);
		return Robolectric.buildActivity(type, next.intent).setup();
	}

	/** back from a full-screen child: restart, then the result, then resume, as Android orders them */
	private static void returnTo(ActivityController<? extends Activity> c, IntentForResult request, int code, Intent data) {
		// The controller has to be resumed when this is called; data may be null, as it is after a
		// camera capture.
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(request.intent, code, data);
		c.resume();
	}

	private static TextView row(CustomersActivity list, int index) {
		// Rows are direct TextView children of the rows layout, so index 0 is the first visible
		// customer after filtering.
		return (TextView) ((ViewGroup) list.findViewById(R.id.customerRows_layout)).getChildAt(index);
	}

	private static List<String> rows(CustomersActivity list) {
		ViewGroup g = (ViewGroup) list.findViewById(R.id.customerRows_layout);
		List<String> out = new ArrayList<String>();
		// Texts are collected in display order, so comparing lists checks both filtering and
		// sorting.
		for (int k = 0; k < g.getChildCount(); k++) out.add(((TextView) g.getChildAt(k)).getText().toString());
		return out;
	}

	private static void menu(CustomersActivity list, int index, int button) {
		// A long press on the row opens the menu dialog, which dialogClick then reads as the
		// latest dialog.
		row(list, index).performLongClick();
		dialogClick(button);
	}

	private static void dialogClick(int id) {
		// idle() runs after every dialog click, so callers can assert right away on what the click
		// did.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity a, String surname, String name, String tel, String email, String address, String note) {
		type(a, R.id.first_name, surname);
		type(a, R.id.name, name);
		type(a, R.id.tel_no, tel);
		type(a, R.id.email, email);
		type(a, R.id.address, address);
		type(a, R.id.note, note);
	}

	private static String user(ContentValues u) {
		// The fields are joined with pipes into one string so a single assert checks them all;
		// missing values appear as "null".
		return u.getAsString(s(R.string.tc_user_surname)) + "|" + u.getAsString(s(R.string.tc_user_name)) + "|"
				+ u.getAsString(s(R.string.tc_user_tel_no)) + "|" + u.getAsString(s(R.string.tc_user_email)) + "|"
				+ u.getAsString(s(R.string.tc_user_address)) + "|" + u.getAsString(s(R.string.tc_user_note)) + "|"
				+ u.getAsInteger(s(R.string.tc_user_group_id));
	}

	private static int phonebookId(long userId) {
		// The stored phone-book id is -1 once unlinked and positive while a contact is linked.
		return UserRepository.getUser(context(), userId).getAsInteger(s(R.string.tc_user_phonebook_id));
	}

	/** data1 of the contact's row of this kind in the phone book, or null */
	private static String contactData(int contactId, String mimetype) {
		// The first matching DATA1 is returned: the display name "Smith John" for the
		// structured-name row, or the number for the phone row; null when the contact has no such
		// row.
		Cursor c = context().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DATA1 },
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[] { "" + contactId, mimetype }, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}
}
