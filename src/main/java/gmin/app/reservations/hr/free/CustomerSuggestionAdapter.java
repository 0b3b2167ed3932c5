/*
 * Adds nothing of its own to ArrayAdapter: the constructor hands the names array and the item
 * layout resource to the superclass, which displays and filters them.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Suggestions for the customer name field: the "surname name" strings, filtered by ArrayAdapter's
 * filter (a typed prefix of the whole name or of any of its words).
 */
class CustomerSuggestionAdapter extends ArrayAdapter<String> {

  CustomerSuggestionAdapter(Context context, int resource, String[] names, IdNameMap customers) {
    super(context, resource, names);
  }
}
