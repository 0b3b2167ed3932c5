/*
 * Lets the user pick a folder and returns its full path to the caller. showDirectory redraws a
 * table of rows: "/" and "../" navigation entries, then writable subfolders, which open on tap,
 * and writable files, which are shown only. The folder being displayed is held in pathView's
 * content description. OK returns that path under the bcp_path key with RESULT_OK, and cancel
 * returns RESULT_CANCELED. Browsing starts at the bcp_path extra if it is longer than two
 * characters, otherwise at "/mnt".
 */
package gmin.app.reservations.hr.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerActivity extends Activity {

	private List dirList    = null;
	private List fileList   = null;
	
	/**
	 * The top of browsing: the "/" row points here, and the path label shows paths relative to it.
	 */
	private String rootPath = "/mnt";
	
	private TextView pathView;
	
	private TableLayout rowsTable = null;
	
	public int fileMode   = 1;
	public int folderMode = 2;
	
	private TableLayout.LayoutParams tableParams = null;
	private TableRow.LayoutParams rowParams      = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.fm_layout);
		pathView   = (TextView)  this.findViewById(R.id.fm_path);
		
		rowsTable  = (TableLayout) this.findViewById(R.id.data_rows);
		
		tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				                                                   TableLayout.LayoutParams.WRAP_CONTENT);
		tableParams.setMargins(0, 0, 0, 0);
			                                                   
		rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// The 12 px left margin separates the file name from its icon.
		rowParams.setMargins(12, 0, 0, 0);
		
		rowParams.height = TableRow.LayoutParams.WRAP_CONTENT;  
		rowParams.width = TableRow.LayoutParams.WRAP_CONTENT;

		Button btn = (Button) this.findViewById(R.id.ok_btn);
		btn.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				handleButtonClick(v);
			}
		});
		
		btn = (Button) this.findViewById(R.id.cancel_btn);
		btn.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				handleButtonClick(v);
			}
		});
		
		Intent intent = getIntent();
        // A passed path is used only if it has three or more characters, such as "/sd". Shorter
        // values such as "/" fall back to rootPath.
        if (intent.getStringExtra(getResources().getString(R.string.app_cfg_param_bcp_path)) != null && 
        		intent.getStringExtra(getResources().getString(R.string.app_cfg_param_bcp_path)).length() > 2) {
        	
        		showDirectory(intent.getStringExtra(getResources().getString(R.string.app_cfg_param_bcp_path)));
        } else {
        	
        	showDirectory(rootPath);
        }
   }

   private void showDirectory (String path) {
	   
	   Display d = getWindowManager().getDefaultDisplay(); 
	   int screenWidth = d.getWidth();
	   int screenHeight = d.getHeight();
	   
	   int width = getResources().getDimensionPixelSize(R.dimen.fc_fileIcon_minWidth);
	   
	   // The name column's minimum width is the screen width minus two icon widths, for example
	   // 720 - 2*48 = 624 px.
	   int chosenWidth = screenWidth - (2*width);
	   
	   String root = rootPath;
	   
	   // The label drops rootPath from the path: "/mnt/sdcard/backup" shows as "/sdcard/backup",
	   // and rootPath itself becomes "" and is then shown as "/".
	   String shortPath = path.replace(root, "");
	   
		if (shortPath.equals("")) {
			shortPath = "/";
		}

		// empty list first
		dirList     = new ArrayList();
		fileList    = new ArrayList();
	
		File folder = null;
		
		folder = new File(path);
		
		pathView.setText(shortPath);
		// The full path is kept as the content description. OK returns it, so the result is
		// whatever folder is currently shown, even one that does not exist.
		pathView.setContentDescription(folder.getPath());
		
		rowsTable.removeAllViews();
		
		// "/" and "../" are offered everywhere except rootPath itself. The external storage
		// directory and the filesystem top level, which has no parent, get "/" but no "../".
		if (!path.equals(root) || path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			
			// first offer root directory '/' for easy browsing
			TableRow r = new TableRow(getApplicationContext());
			
			ImageView img = new ImageView(getApplicationContext());
			img.setImageResource( R.drawable.folder_icon);
			img.setPadding(0, 10, 0, 10);
			img.setMinimumWidth(width);
			TextView la = new TextView(getApplicationContext()); 
			la.setTextAppearance(getApplicationContext(), R.style.fc_fileName_style);
			la.setMinWidth(chosenWidth);
			la.setText ("/");
			// The "/" row leads to rootPath, not to the filesystem top level.
			la.setContentDescription (root);
			r.addView(img, rowParams);
			r.addView(la, rowParams);
			rowsTable.addView(r);
			
			la.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// go to root
					String p = v.getContentDescription().toString();
					showDirectory (p);
				}
			});
			
			if (!path.equals (Environment.getExternalStorageDirectory().getAbsolutePath()) && folder.getParent() != null) {
		  
				// next option is parent ('../')
				r = new TableRow(getApplicationContext());
				
				img = new ImageView(getApplicationContext());
				img.setImageResource( R.drawable.folder_icon);
				img.setPadding(0, 10, 0, 10);
				img.setMinimumWidth(width);
				la = new TextView(getApplicationContext());
				la.setTextAppearance(getApplicationContext(), R.style.fc_fileName_style);
				la.setMinWidth(chosenWidth);
				la.setText( "../" );
				// The parent path rides on the view, so the click handler needs no extra state.
				la.setContentDescription(folder.getParent());
				r.addView(img, rowParams);
				r.addView(la, rowParams);
				rowsTable.addView(r);
				
				la.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// go to parent folder
						String p = v.getContentDescription().toString();
						showDirectory (p);
					}
				});
			}
		}
		
		// A missing folder skips the listing, leaving only the navigation rows.
		if (folder != null && folder.exists()) {
		
			// enlist folders and files
			File subFolders[] = folder.listFiles();
			
			// File.listFiles returns null when the path is not a directory or cannot be read, and
			// the loop is skipped in that case.
			if (subFolders != null) {
				for (int i=0;i<subFolders.length;i++) {
					File sf = subFolders[i];
					
					if (sf != null) {
						// Only writable directories become navigable rows. Unwritable directories
						// fall into the else branch and are then dropped by its own canWrite test.
						if (sf.isDirectory() && sf.canWrite()) {
							
							TableRow r = new TableRow(getApplicationContext());
							
							ImageView img = new ImageView(getApplicationContext());
							img.setImageResource( R.drawable.folder_icon);
							img.setPadding(0, 10, 0, 10);
							img.setMinimumWidth(width);
							TextView la = new TextView(getApplicationContext()); 
							la.setTextAppearance(getApplicationContext(), R.style.fc_fileName_style);
							la.setMinWidth(chosenWidth);
							la.setText (sf.getName() + "/");
							la.setContentDescription (sf.getPath());
							r.addView(img, rowParams);
							r.addView(la, rowParams);
							rowsTable.addView(r);
							
							la.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
									// goto subfolder
									String p = v.getContentDescription().toString();
									showDirectory (p);
								}
							});
							
						} else {
							
							// files
							if (sf != null && sf.canWrite()) {
								
								// File rows get no click listener, so files are listed for
								// reference only and cannot be chosen.
								TableRow r = new TableRow(getApplicationContext());
								
								ImageView img = new ImageView(getApplicationContext());
								img.setImageResource( R.drawable.file_icon);
								img.setPadding(0, 10, 0, 10);
								img.setMinimumWidth(width);
								TextView la = new TextView(getApplicationContext()); 
								la.setTextAppearance(getApplicationContext(), R.style.fc_fileName_style);
								la.setMinWidth(chosenWidth);
								la.setText (sf.getName());
								la.setContentDescription (sf.getPath());
								r.addView(img, rowParams);
								r.addView(la, rowParams);
								rowsTable.addView(r);
							}
						}		
					}
				}
			}
		}
	}
	
   /**
    * OK returns the displayed folder's full path. Any other view ends as a cancel with an empty
    * Intent. Both paths finish the activity, and the method returns false either way.
    */
   public boolean handleButtonClick (View view) {
	  
	   if (view.getId() == R.id.ok_btn) {
		   Intent returnIntent = new Intent();
		   returnIntent.putExtra(getResources().getString(R.string.app_cfg_param_bcp_path),
				                   pathView.getContentDescription().toString());
		   
		   setResult(RESULT_OK, returnIntent);
		   
		   finish();
	   } else {
		   setResult(RESULT_CANCELED, new Intent());
		   
		   finish();
	   }
	   
	   return false;
    }
}
