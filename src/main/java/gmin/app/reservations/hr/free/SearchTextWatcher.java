/*
 * Watches the customer field and, after each edit, resolves its trimmed text to a customer id. It
 * compares the text with every trimmed name in the static customers map. The result goes into
 * AddAppointmentActivity.userId, which stays unknownId unless a name matches exactly. Only
 * afterTextChanged does work; the other two callbacks are empty.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;

class SearchTextWatcher implements TextWatcher {
  final AddAppointmentActivity activity;

  SearchTextWatcher(final AddAppointmentActivity activity) {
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
    String q = activity.customerField.getText().toString().trim();
    long cu = AddAppointmentActivity.unknownId;
    // The first exact match wins. It sets the static userId, hides the keyboard and drops focus;
    // a text that matches nobody sets userId back to unknownId.
    for (Map.Entry<Long, String> c : AddAppointmentActivity.customers.entrySet()) {
      String n = c.getValue().trim();
      // The comparison is exact and case-sensitive, so "ann" does not match "Ann". With duplicate
      // names, map iteration order decides which id wins.
      if (q.equals(n)) {
        cu = c.getKey();
        int group = (Integer) UserRepository.getUser(
            activity.getApplicationContext(), cu).get(activity.getApplicationContext()
            .getResources().getString(R.string.tc_user_group_id));

        InputMethodManager imm = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.customerField.getWindowToken(), 0);
        activity.customerField.clearFocus();
        break;
      }
    }
    AddAppointmentActivity.userId = cu;
  }
}
