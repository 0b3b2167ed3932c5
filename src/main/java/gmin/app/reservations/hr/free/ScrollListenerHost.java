/*
 * Lets an implementer be given an OnScrollChangedListener to notify.
 */
package gmin.app.reservations.hr.free;

interface ScrollListenerHost {
    public void setScrollListener(OnScrollChangedListener listener);

}
