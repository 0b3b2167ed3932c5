/*
 * Binds a service search result row to its date and time, with all of its behaviour inherited from
 * SearchResultClickListener.
 */
package gmin.app.reservations.hr.free;

/**
 * The service search's row tap: returns the appointment's date and time as SearchResultClickListener does.
 */
class ServiceAppointmentClickListener extends SearchResultClickListener {

  ServiceAppointmentClickListener(SearchServiceReservationActivity activity, int year, int month,
      int day, String time) {
    super(activity, year, month, day, time);
  }
}
