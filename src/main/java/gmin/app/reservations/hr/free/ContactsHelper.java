/*
 * Writes, edits and deletes device contacts through batched ContactsContract operations.
 * insertContact creates one raw contact plus name, mobile phone, email and street rows in a single
 * batch. It then turns the new raw contact id into the aggregated contact id with findContactId,
 * and returns -1 when either step fails. updateContact and deleteContact select rows by that
 * aggregated contact id. Batch failures in those two are only printed, so callers get no signal.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class ContactsHelper {

    public static int insertContact(Activity activity, String firstName, String lastName, String phone, String email, String address) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        int cid = -1;
        // This is index 0 of the batch; each data row below back-references the raw contact id
        // produced by this first insert.
        int rawContactInsertIndex = ops.size();
        // Aggregation is disabled, so the new raw contact is not merged into an existing contact.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                .build());

        // name
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, firstName + " " + lastName).build());

        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phone)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Email.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                .withValue(Email.DATA, email)
                .build());

        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(StructuredPostal.STREET, address)
                .build());

        try {
            ContentProviderResult[] res = activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY,ops);
            // res[0] is the raw contact insert, and its URI ends in the new raw contact id;
            // ".../raw_contacts/42" yields 42. A failed batch or a non-numeric tail leaves cid at
            // -1.
            Uri newContactUri = res[0].uri;
            int tmpLastPos = newContactUri.toString().lastIndexOf("/");
            int tmpLen = newContactUri.toString().length();
            cid = Integer.parseInt((String) newContactUri.toString().subSequence(tmpLastPos + 1, tmpLen));
        }
        catch (Exception e) {
            cid = -1;
        }

        // Only a positive raw id is mapped to the aggregated contact id. The result is -1 if no
        // data row links the two.
        if (cid > 0)
        {
            cid = findContactId(activity, cid);
        }

        return cid;
    }



    public static void deleteContact(Activity activity, int contactId) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Removes every raw contact whose contact id matches the given one.
        ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=?", new String[]{contactId + ""})
                .build());

        try
        {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Each of the four updates rewrites the existing data row of one kind for this contact. A kind
     * the contact has no row for stays absent, since nothing is inserted. The phone, email and
     * address types are set to custom.
     */
    public static void updateContact(Activity activity, int contactId, String firstName, String lastName, String phone, String email, String address) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // name
        ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?", new String[]{contactId + "", StructuredName.CONTENT_ITEM_TYPE})
                .withValue(StructuredName.DISPLAY_NAME, firstName + " " + lastName)
                .build());


        // phone
        ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?", new String[]{contactId + "", Phone.CONTENT_ITEM_TYPE})
                .withValue(Phone.NUMBER, phone)
                .withValue(Phone.TYPE, Phone.TYPE_CUSTOM)
                .build());

        // email
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?", new String[]{contactId + "", Email.CONTENT_ITEM_TYPE})
                .withValue(Email.DATA, email)
                .withValue(Email.TYPE, Email.TYPE_CUSTOM)
                .build());

        // address
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?", new String[]{contactId + "", StructuredPostal.CONTENT_ITEM_TYPE})
                .withValue(StructuredPostal.STREET, address)
                .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM)
                .build());

        try
        {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        findContactId(activity, contactId);
    }

    @SuppressWarnings("deprecation")
    private static int findContactId(Activity activity, int rawContactId) {
        Cursor cursor = activity.managedQuery(Data.CONTENT_URI, null, null, null, null);

        int contactIdFound = -1;

        while (cursor.moveToNext())
        {
            if (cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID)) != null)
            {
                if (cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID)) == rawContactId)
                {
                    contactIdFound = cursor.getInt(cursor.getColumnIndex(Data.CONTACT_ID));
                    break;
                }
            }
        }

        return contactIdFound;
    }

}
