/*
 * Shows an image file full screen in a dialog. It builds the dialog, enlarges the title on big
 * screens and stretches the window to the screen size. It then loads the bitmap through
 * PhotoLoader, bounded by the display size. Tapping the image closes the dialog.
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class PhotoViewer {


    public static void showPhotoDialog(Activity activity, DatabaseHelper databaseHelper, String txt, String fPath)
    {
        File check = new File(fPath);
        if (check != null)
        {
            final Dialog dialog = new Dialog(activity,R.style.custom_dialog_style);
            dialog.setContentView(R.layout.photo_view_dialog);
            dialog.setTitle(txt);

            fitTitleSize(dialog);

            dialog.setCancelable(true);
            dialog.show();




            Context dlgContext = dialog.getContext();
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display getOrient = wm.getDefaultDisplay();


            // The window is set to match parent after show(), so the dialog fills the screen.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes(params);



            PhotoLoader pl = new PhotoLoader(activity, databaseHelper);

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int w = 0;
            int h = 0;

            // longer side first
            if (metrics.widthPixels > metrics.heightPixels) {
                // For example, a 1080x1920 portrait display gives w=1920 and h=1080, so the bound
                // is the same in either orientation.
                w = metrics.widthPixels;
                h = metrics.heightPixels;
            }
            else {
                w = metrics.heightPixels;
                h = metrics.widthPixels;
            }

            Bitmap bitmap = pl.loadBitmap(fPath, w, h, PhotoLoader.SIZE_MODE);
            // When loading yields no bitmap, the dialog stays open with its title but shows no
            // image and has no tap-to-close.
            if (bitmap != null) {
                ((ImageView) dialog.findViewById(R.id.imageView1)).setImageBitmap(bitmap);
                ((ImageView) dialog.findViewById(R.id.imageView1)).setOnClickListener(new DismissClickListener(dialog));
            }

        }
    }




    /**
     * Same sizing rule as DurationDialog.fitTitleSize: large and extra-large screens get a 29sp
     * title, and other sizes keep the default.
     */
    public static void fitTitleSize(Dialog d) {
        if ((d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ((TextView)d.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
        } else if ((d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ((TextView)d.findViewById(android.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
        } else if ((d.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            int screenLayout = d.getContext().getResources().getConfiguration().screenLayout;
        }
    }
}
