/*
 * Watches the customer field on the reservation search screen and compares its text with the names
 * in customerMap after every edit.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

/**
 * When the typed text exactly matches a customer name (e.g. a picked suggestion), hides the
 * keyboard so the Search button is in reach.
 */
class SearchReservationTextWatcher implements TextWatcher {
  final SearchReservationActivity activity;

  SearchReservationTextWatcher(final SearchReservationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Both sides are trimmed, so a typed value with a trailing space still matches; the letter
    // case must agree exactly.
    String q = activity.customerInput.getText().toString().trim();
    for (String n : activity.customerMap.values()) {
      if (q.equals(n.trim())) {
        InputMethodManager imm = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.customerInput.getWindowToken(), 0);
        // Focus is dropped as well, and the loop stops at the first match since one is enough.
        activity.customerInput.clearFocus();
        break;
      }
    }
  }
}
