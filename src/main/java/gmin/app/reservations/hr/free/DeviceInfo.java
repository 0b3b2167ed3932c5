/*
 * Two stateless static helpers over the system clock; callers compare timestamps through
 * diffInMinutes.
 */
package gmin.app.reservations.hr.free;

/**
 * Device clock helpers. Timestamps are milliseconds since the epoch.
 */
public class DeviceInfo {
	
	public static long tsNow() {
		return System.currentTimeMillis();
	}
	
	/** whole minutes from tsB to tsA; negative when tsA is earlier. */
	public static long diffInMinutes(long tsA, long tsB) {
		// Integer division truncates toward zero, so 90000 ms gives 1, -90000 ms gives -1, and
		// partial minutes are dropped.
		return (tsA - tsB) / (60 * 1000);
	}
}
