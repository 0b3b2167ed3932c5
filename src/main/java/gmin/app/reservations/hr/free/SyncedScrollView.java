package gmin.app.reservations.hr.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a single registered listener.
 */
public class SyncedScrollView extends ScrollView implements ScrollListenerHost {

	// Listener
	private OnScrollChangedListener scrollListener = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public SyncedScrollView(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public SyncedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SyncedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OnScrollChangedListener getScrollListener() {
		return scrollListener;
	}

	/**
	 * The view scrolls first, then the listener gets this view as source with the new (l, t) and
	 * previous (oldl, oldt) offsets. With no listener set, nothing is forwarded.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}

	}

	/**
	 * Replaces any earlier listener. Passing null stops forwarding.
	 */
	@Override
	public void setScrollListener(OnScrollChangedListener sl) {
		this.scrollListener = sl;
	}

}
