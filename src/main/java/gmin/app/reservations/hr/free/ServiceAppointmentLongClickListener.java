/*
 * The service search variant of the row long-press handler; it only narrows the activity type.
 */
package gmin.app.reservations.hr.free;

/**
 * The service search's row long press, as SearchResultLongClickListener.
 */
class ServiceAppointmentLongClickListener extends SearchResultLongClickListener {

  ServiceAppointmentLongClickListener(SearchServiceReservationActivity activity) {
    super(activity);
  }
}
