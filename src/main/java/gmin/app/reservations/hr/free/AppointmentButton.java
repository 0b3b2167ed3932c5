/*
 * Remembers the appointment and servant ids, start hour and minute, and duration behind one
 * calendar button, so click handlers can read them back from the view. Day-column buttons get
 * every value at construction. Cache-row buttons get only the two ids, keep hour and minute at 0,
 * and receive their duration later through setDuration.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;
import android.widget.Button;

/**
 * Button of one appointment, in a day column or in the cache row. Cache buttons carry no time.
 */
public class AppointmentButton extends Button {
    private long appointmentId;
    private long servantId;
    private int duration;
    private int hour;
    private int minute;

    /**
     * A button in a day column. Its size and place are set by the caller's layout params, which
     * already hold the scale.
     */
    public AppointmentButton(Context context, long appointmentId, int hour, int minute, int duration, long servantId, float scale) {
        super(context);
        this.appointmentId = appointmentId;
        this.hour = hour;
        this.minute = minute;
        this.duration = duration;
        this.servantId = servantId;
    }

    /**
     * A button in the cache row; the duration is set afterwards.
     */
    public AppointmentButton(Context context, long appointmentId, long servantId) {
        super(context);
        this.appointmentId = appointmentId;
        this.servantId = servantId;
    }

    public long getAppointmentId() {
        return appointmentId;
    }

    public long getServantId() {
        return servantId;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The only setter; the ids, hour and minute never change after construction.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
