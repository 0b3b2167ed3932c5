/*
 * A text view for one customer in a list, carrying the user table id alongside the name it shows.
 */
package gmin.app.reservations.hr.free.shape;

import android.content.Context;
import android.widget.TextView;

/**
 * One row of the customers list: the customer's name as text, and the customer's database id.
 */
public class CustomerItemView extends TextView {

	public long userId;

	public CustomerItemView(Context context, long userId) {
		super(context);
		this.userId = userId;
	}
}
