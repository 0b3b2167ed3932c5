/*
 * Queries the cuphoto table for one customer's photo rows in _id order and turns each readable
 * file into a small thumbnail view. loadBitmap first reads only the image size, then picks a
 * power-of-two sample so less is decoded, then scales the result to fit the bounds. Each thumbnail
 * keeps its file path for the tap handler, and wraps its row id and values in a ContextHolder for
 * the long-press handler.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows a customer's photos (the cuphoto rows) as thumbnails in the form's photo list. A tap opens
 * the photo in PhotoViewer, a long press shows its path.
 */
public class PhotoLoader {

	/**
	 * loadBitmap mode: w bounds the longer side of the photo and h the shorter one, whichever way
	 * the photo lies.
	 */
	public static final int SIZE_MODE = 1;

	Activity activity;
	DatabaseHelper dbHelper;

	/**
	 * Takes the answer of a photo's path popup. The popup only shows the path, so OK has nothing
	 * more to do.
	 */
	Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	};

	public PhotoLoader(Activity activity, DatabaseHelper dbHelper) {
		this.activity = activity;
		this.dbHelper = dbHelper;
	}

	/**
	 * Fills photoList with one thumbnail per cuphoto row of the customer. title is the caption of
	 * the photo dialog. Photos whose file cannot be read get no thumbnail.
	 */
	public void showPhotos(LinearLayout photoList, long userId, final String title) {
		// Old thumbnails are removed first, so reloading does not add duplicates.
		photoList.removeAllViews();

		String[] columns = new String[]{ "_id",
				activity.getResources().getString(R.string.tc_cuphoto_cuId),
				activity.getResources().getString(R.string.tc_cuphoto_fname)
		};
		String WHERE = activity.getResources().getString(R.string.tc_cuphoto_cuId) + " = ?";
		String[] WHERE_ARGS = new String[] { userId+"" };

		// One screen object is shared by the long-press listeners of every thumbnail built in this
		// call.
		ReservationScreen reservationScreen = new ReservationScreen(this);

		Cursor c1 = dbHelper.getReadableDatabase().query(activity.getResources().getString(R.string.db_tbl_cuphoto),
				columns, WHERE, WHERE_ARGS, null, null, "_id");
		while (c1.moveToNext()) {
			final String fPath = c1.getString(c1.getColumnIndex(activity.getResources().getString(R.string.tc_cuphoto_fname)));

			// The bound is 160 by 120 for the thumbnail; under SIZE_MODE a portrait photo gets 120
			// wide by 160 high instead.
			Bitmap bitmap = loadBitmap(fPath, 160, 120, SIZE_MODE);
			if (bitmap == null) continue;

			ContentValues photoValues = new ContentValues();
			photoValues.put(activity.getResources().getString(R.string.tc_cuphoto_cuId), userId);
			photoValues.put(activity.getResources().getString(R.string.tc_cuphoto_fname), fPath);

			ImageView thumb = new ImageView(activity);
			thumb.setImageBitmap(bitmap);
			thumb.setPadding(4, 4, 4, 4);
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoViewer.showPhotoDialog(activity, dbHelper, title, fPath);
				}
			});
			// The row id is read while the cursor is still on this row; reading it later would
			// give another row's id.
			thumb.setOnLongClickListener(new PhotoLongClickListener(reservationScreen,
					new ContextHolder(c1.getLong(c1.getColumnIndex("_id")), photoValues, activity), fPath));

			photoList.addView(thumb);
		}
		c1.close();
	}

	/**
	 * Shows the customer's photos again in the activity's photo_list, captioned with the stored
	 * surname and name.
	 */
	public void reloadPhotos(long userId) {
		// Stays empty when the user lookup returns null, so the photo dialog then has no caption.
		String title = "";
		ContentValues user = UserRepository.getUser(activity, userId);
		if (user != null) {
			title = user.getAsString(activity.getResources().getString(R.string.tc_user_surname)) + " "
					+ user.getAsString(activity.getResources().getString(R.string.tc_user_name));
		}
		showPhotos((LinearLayout) activity.findViewById(R.id.photo_list), userId, title);
	}

	/**
	 * Reads the picture at fPath scaled down (or up) to fit w x h, keeping its proportions, or
	 * returns null if it cannot be read. In SIZE_MODE w and h are the longer and shorter bound.
	 */
	public Bitmap loadBitmap(String fPath, int w, int h, int mode) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads no pixels, only outWidth and outHeight; a missing or
		// unreadable file leaves them non-positive, and the method returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;

		int maxW = w;
		int maxH = h;
		// Swapping the bounds for portrait photos lets a 3000x4000 image be fit to 120x160 rather
		// than to 160x120.
		if (mode == SIZE_MODE && options.outWidth < options.outHeight) {
			maxW = h;
			maxH = w;
		}

		// halve while the picture stays at least as large as the bounds, so less is read
		int sampleSize = 1;
		// For a 4000x3000 photo and bounds of 160x120 the loop stops at 16, since 4000/32 = 125 is
		// below 160; the decode then gives about 250x187.
		while (options.outWidth / (sampleSize * 2) >= maxW && options.outHeight / (sampleSize * 2) >= maxH) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(fPath, options);
		if (bitmap == null) return null;

		// The smaller ratio keeps the proportions: 250x187 scaled by min(0.64, 0.642) = 0.64 gives
		// 160x120. The max with 1 prevents a zero dimension.
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
