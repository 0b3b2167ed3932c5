/*
 * Pairs a row id with its ContentValues. getValues hands back the same object that was given, so a
 * change made through it is seen by everyone holding the reference.
 */
package gmin.app.reservations.hr.free;

import android.content.ContentValues;
import android.content.Context;

/**
 * One row's id and its values, with the context it was read in.
 */
public class ContextHolder {
	
	private long id;
	private ContentValues values;
	private Context context;
	
	public ContextHolder(long id, ContentValues values, Context context) {
		this.id = id;
		this.values = values;
		this.context = context;
	}
	
	public long getId() {
		return id;
	}
	
	public ContentValues getValues() {
		return values;
	}
}
