/*
 * Declares one callback that receives a view and four int scroll values.
 */
package gmin.app.reservations.hr.free;

import android.view.View;

interface OnScrollChangedListener {
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt);
}
