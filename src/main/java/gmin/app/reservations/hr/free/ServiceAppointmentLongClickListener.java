package gmin.app.reservations.hr.free;

/**
 * The service search's row long press, as AppointmentLongClickListener2.
 */
class ServiceAppointmentLongClickListener extends AppointmentLongClickListener2 {

  ServiceAppointmentLongClickListener(SearchServiceReservationActivity activity) {
    super(activity);
  }
}
