package gmin.app.reservations.hr.free;

/**
 * The service search's row tap: returns the appointment's date and time as AppointmentClickListener2 does.
 */
class ServiceAppointmentClickListener extends AppointmentClickListener2 {

  ServiceAppointmentClickListener(SearchServiceReservationActivity activity, int year, int month,
      int day, String time) {
    super(activity, year, month, day, time);
  }
}
