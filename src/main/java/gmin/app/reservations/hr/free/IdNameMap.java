/*
 * An ordered id-to-name map, so arrays built from its keys and from its values line up index by
 * index.
 */
package gmin.app.reservations.hr.free;

import java.util.LinkedHashMap;

/**
 * Row id to display name, in insertion order, plus the id that stands for "none".
 */
public class IdNameMap extends LinkedHashMap<Long, String> {
	
	private long unknownId = -1;
	
	public void setUnknownId(long id) {
		unknownId = id;
	}
}
