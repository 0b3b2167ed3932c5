package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;

/**
 * One row's id and its values, with the context it was read in.
 */
public class ContextHolder {
	
	private long id;
	private ContentValues values;
	private Context activity;
	
	public ContextHolder(long id, ContentValues values, Context activity) {
		this.id = id;
		this.values = values;
		this.activity = activity;
	}
	
	public long getId() {
		return id;
	}
	
	public ContentValues getValues() {
		return values;
	}
}
