/*
 * A long press on a photo opens a confirmation dialog labelled with the photo's path, which
 * answers through the reservation screen owner's callback. Returning false leaves the long press
 * unconsumed.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {
    private final String photoPath;
    final ReservationScreen reservationScreen;
    private final ContextHolder contextHolder;

    PhotoLongClickListener(ReservationScreen reservationScreen, ContextHolder contextHolder, String photoPath) {
        this.reservationScreen = reservationScreen;
        this.contextHolder = contextHolder;
        this.photoPath = photoPath;
    }

    @Override
    public boolean onLongClick(View v) {
        ConfirmDialog.show(v,"Photo : " + photoPath, reservationScreen.owner.callback);
        return false;
    }
}
