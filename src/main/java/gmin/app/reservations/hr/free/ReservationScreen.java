/*
 * Holds the PhotoLoader that its thumbnails belong to, so long-press handlers can reach that
 * loader.
 */
package gmin.app.reservations.hr.free;

/**
 * The screen a photo entry belongs to. Its owner takes the answer of the photo's popup on its
 * callback.
 */
class ReservationScreen {
	final PhotoLoader owner;

	ReservationScreen(PhotoLoader owner) {
		this.owner = owner;
	}
}
