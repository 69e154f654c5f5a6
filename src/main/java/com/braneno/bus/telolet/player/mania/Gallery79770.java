/*
 * Shows the app's bundled photo assets in a grid and offers a long-press menu to set one as
 * wallpaper or share it. For wallpaper, the asset is copied to a uniquely named file in a public
 * Pictures subfolder, announced to the media scanner and resolved to a MediaStore URI for an
 * ATTACH_DATA chooser. If no app takes that chooser, or on older platforms, the asset is streamed
 * straight into WallpaperManager. The settingWallpaper flag is raised before such a call and
 * cleared by a receiver that is registered in onCreate and unregistered in onDestroy. Grid column
 * count and item size are computed from the display in onCreate before the adapter is attached.
 */
package com.braneno.bus.telolet.player.mania;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each lifecycle callback is forwarded to ScreenLifecycle, and options, theme and dialog work goes
 * to helper classes.
 */
public class Gallery79770 extends SherlockActivity {
	
	// Global variables
	PhotoGridAdapter adapter;
	
	// Default theme
	int themeId = -1;
	/**
	 * Static, so every instance of this activity shares one resolver; onCreate asks it for the
	 * "classic" theme when configuring the action bar.
	 */
	private static ThemeHelper themeResolver = new ThemeHelper();
	
	private int lastSelectedPosition = -1;
	
	/**
	 * Evaluated once when the instance is built; it decides both whether the wallpaper menu item
	 * is added and whether the context menu is registered at all.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean canShare = true;
	
	/**
	 * Raised just before WallpaperManager.setStream, and lowered by the IOException handlers or by
	 * WallpaperChangeReceiver, so the receiver only toasts for wallpaper changes started from this
	 * screen.
	 */
	boolean settingWallpaper = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	/**
	 * Zero until onCreate computes it from the display width and the column count.
	 */
	int galleryItemSize = 0;
	
	private int numColumns = 0;
	
	private Uri copyAssetToPictures(int index, boolean isWallpaper) {
		
		// Get asset path
		String photoAssetPath = getPhotoAssetPath(index);
		
		if(photoAssetPath != "") {
			
			// Asset URI
			Uri photoAssetUri = Uri.parse(photoAssetPath);
			
			if(photoAssetUri != null) {
				
				Uri localFile = null;
				
				String photoRawFileName = photoAssetUri.getLastPathSegment();
				String photoFileExtension = photoRawFileName.substring(photoRawFileName.lastIndexOf("."));
				
				// Default values for local file
				String destinationFileBase = "image";
				String destinationFileExtension = ".jpg";
				
				// Wallpaper copies share the base "wallpaper" plus the asset's extension, so a
				// second set from "x.png" lands as wallpaper1.png rather than replacing
				// wallpaper.png.
				if(isWallpaper) {
					
					if(photoRawFileName != null && !"".equals(photoRawFileName)) {
						destinationFileExtension = photoRawFileName.substring(photoRawFileName.lastIndexOf("."));
					}
					
					destinationFileBase = "wallpaper";
					
				} else {
					
					// Use the asset file name as base name
					if(photoRawFileName != null && !"".equals(photoRawFileName)) {
						
						destinationFileExtension = photoRawFileName.substring(photoRawFileName.lastIndexOf("."));
						destinationFileBase = photoRawFileName;
					}
				}
				
				// Create local folder
				File localDirectory = null;
				// getExternalStoragePublicDirectory exists from API 8 on; older builds compose the
				// same Pictures subfolder path from the storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					localDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bus Telolet Om");
				} else {
					localDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bus Telolet Om");
				}
				if (!localDirectory.exists()) {
					// mkdirs also creates any missing parent folders, such as Pictures itself on a
					// fresh device.
					localDirectory.mkdirs();
				}
				
				String externalStorageDirectory = localDirectory.getAbsolutePath();
				
				// Find unique file in destination directory to prevent overwritting old data
				if (externalStorageDirectory != null) {
					localFile = Uri.parse(findUniqueFileName(externalStorageDirectory, destinationFileBase, destinationFileExtension));
				}
				
				if (localFile != null) {
					File file = new File(localFile.getPath());
					try {
						copyAsset(getResources().getAssets().openFd(photoAssetPath), file);
						// The scanner broadcast asks the platform to index the new file, which
						// gives it the MediaStore row that the wallpaper path later queries by
						// _data.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localFile));
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
				
				return localFile;
			}
		}
		
		return null;
	}
	
	/**
	 * The index is a grid position and indexes the string array directly, so a value outside the
	 * array throws ArrayIndexOutOfBoundsException; the returned path is relative to the assets
	 * root, as openFd, AssetManager.open and the share URI expect.
	 */
	String getPhotoAssetPath(int index) {
		
		/**
		 * Returns a photo asset path to a photo found on a specific index.
		 *
		 * @param index - A photo index
		 *
		 * @return String containing a photo asset path
		 */
		
		// Obtain files
		String[] photoFiles = getResources().getStringArray(R.array.Gallery79770_photo_files);
		
		if(photoFiles[index] != "") {
			return "Gallery79770/gallery_564580_341420_79770/" 
					+ photoFiles[index];
		} else {
			return "";
		}
	}
	
	private static String findUniqueFileName(String dir, String base, String ext) {
		String name = base + ext;
		File f = new File(dir, name);
		for (int i = 1; f.exists(); i++) {
			name = base + i + ext;
			f = new File(dir, name);
		}
		return "file://" + dir + File.separator + name;
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1; the input is closed before the output, and
	 * closing the buffered output flushes its last partial chunk, so the file is complete only
	 * once that close succeeds. Every IOException is printed and rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        byte[] buf = new byte[8192];
	        in = new BufferedInputStream(src.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dst));

	        int len;
	        while ((len = in.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }
	        
	    } catch (IOException e) {

	    	e.printStackTrace();
	        
	        throw e;
	        
	    } finally {
	    	if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	                throw e;
	            }
	        }
	    	if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	                throw e;
	            }
	        }
	    }
	}
	
	//////////////////////
	// Activity methods //
	//////////////////////
	
	@Override
	public void onBackPressed() {
		
		ScreenLifecycle.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// onCreateContextMenu stores the grid position as the item id and the action as the group
		// id, so both are recovered here.
		int selected = item.getItemId();
		
		Uri localUri = null;
		
		boolean consumed = false;
		
		if(selected != -1) {
			
			String photoAssetPath = "";
			
			switch (item.getGroupId()) {
				
				case 1: // Set as wallpaper
					
					consumed = true;
					
					if (canSetWallpaper) {
						
						// Choose which method of setting wallpaper to use
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.supportsSetAs()) {
							
							if(canSetWallpaper) {
								
								photoAssetPath = getPhotoAssetPath(selected);
								
								if(photoAssetPath != "") {
									
									// canSetWallpaper is true on this branch, so the copy is named
									// with the "wallpaper" base.
									Uri fileUri = copyAssetToPictures(selected, canSetWallpaper);
									
									File file = new File(fileUri.getPath());
									String filePath = file.getAbsolutePath();
									
									// Get media URI 
									Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID}, "_data=? ", new String[] {filePath}, null );
									
									if (cursor!=null && cursor.moveToFirst() ) {
										int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
										
										localUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""+id);
										
									} else if (file.exists()) {
										
										ContentValues cv = new ContentValues();
										cv.put(MediaStore.Images.Media.DATA, filePath);
										localUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
									}
									if (cursor != null) {
										cursor.close();
									}
									
									if(localUri != null) {
										// ATTACH_DATA with an image type lets the user pick an app
										// that takes the image, such as a wallpaper or contact
										// photo setter; NEW_TASK starts the chooser in its own
										// task.
										Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
										intent.setDataAndType(localUri, "image/*");
										intent.putExtra("mimeType", "image/*");
										
										Intent destIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
										destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										try {
											startActivity(destIntent);
										} catch (ActivityNotFoundException ex) {
											
											// No app handled the chooser: the fallback helper runs
											// if present, otherwise the asset is streamed into
											// WallpaperManager; break leaves the switch with
											// consumed still true.
											if(FallbackHelper.hasFallback()) {
												FallbackHelper.runFallback(this);
												break;
											} else {
												
												// Fail back to old-fashioned way of setting wallpaper
												try {
													if(photoAssetPath != "") {
														// Raised before setStream so the
														// ACTION_WALLPAPER_CHANGED broadcast it causes is
														// recognised by the receiver; an IOException lowers
														// it again and shows the failure toast instead.
														settingWallpaper = true;
														
												        // Open asset as stream
														InputStream istr = getResources().getAssets().open(photoAssetPath);
												        
												        // Set as wallpaper
												        WallpaperManager.getInstance(this).setStream(istr);
												        istr.close();
														
													}
												} catch(IOException e) {
													settingWallpaper = false;
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												} catch(NullPointerException e) {
											    }
												
											}
										}
									}
								}
							}
						} else {
							
							photoAssetPath = getPhotoAssetPath(selected);
							
							try {
								if(photoAssetPath != "") {
									settingWallpaper = true;
									
							        // Open asset as stream
									InputStream istr = getResources().getAssets().open(photoAssetPath);
							        
							        // Set as wallpaper
							        WallpaperManager.getInstance(this).setStream(istr);
							        istr.close();
									
								}
							} catch(IOException e) {
								settingWallpaper = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
						
					}
					
					break;
					
				// Sharing streams the asset through a content URI that appends the asset path to a
				// fixed provider authority, so nothing is copied to storage.
				case 3: // Share
					
					consumed = true;
					
					Intent intent = null;
					
					if (canShare) {
						if (canShare) {
							
							Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
							
							photoAssetPath = getPhotoAssetPath(selected);
							
							if(photoAssetPath != "") {
								
								Uri photoAssetUri = Uri.parse("content://com.braneno.bus.telolet.om.mania.provider.FileAssetProvider/" + photoAssetPath);
								
								// Show the chooser
								shareIntent.putExtra(Intent.EXTRA_STREAM, photoAssetUri);
								intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
								
							}
						}
					}
					
					if(intent != null) {
						startActivity(intent);
					}
					
					break;
					
				// No item in group 2 is added by onCreateContextMenu here; the selection is still
				// reported as handled.
				case 2:
					consumed = true;
					break;
					
				// Groups other than 1, 2 and 3 are left to the superclass, as is an item id of -1.
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			
			return super.onContextItemSelected(item);
		}
		
		// True whenever group 1, 2 or 3 matched, even if no chooser or wallpaper change followed.
		return consumed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.photo_index_gallery79770);
		
		// Register wallpaper change receiver
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver reports the outcome of direct
		// wallpaper sets.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
		
		// Set theme
		if(themeId == -1) {
			// -1 marks the theme as unresolved, so the helper is asked once per instance and
			// onStart reuses the stored id.
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		// Set up action bar
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeResolver.getTheme(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
    	// Get the grid view component
		GridView gridview = (GridView)findViewById(R.id.gridview);
		if(gridview != null) {
			
			// Calculate gallery item size
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE); 
			Display display = wm.getDefaultDisplay();
			// On a 720x1280 display: min(240, 426)=240, 720/240=3 columns with no remainder, so
			// the size becomes 240-4=236. On 1280x720: size 240, 1280/240=5 leaves a remainder, so
			// 6 columns and 1280/6-4=209.
			galleryItemSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			
			// Calculate number of columns
			numColumns = (display.getWidth() / galleryItemSize);
			// If the number of columns obtained is an integer the remaining free space will be 0.
			if(numColumns < (((double)display.getWidth()) / (double)galleryItemSize)) {
				numColumns++;
			}
			// Re-calculate thumb size
			galleryItemSize = (display.getWidth() / numColumns) - 4;
			
			// Set adapter
			adapter = new PhotoGridAdapter(this, this);
	    	
			// Set up grid view
	        gridview.setNumColumns(numColumns);
	    	gridview.setAdapter(adapter);
	    	
	    	// Long selection dialog
	        if(canSetWallpaper || canShare) {
	        	// With neither action available, no context menu is registered and a long press
	        	// shows nothing.
	        	registerForContextMenu(gridview);
	        }
	    	
	        // On click listener
	    	gridview.setOnItemClickListener(new ItemClickListener(this));
		}
    	
    	ScreenLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    	UsageTracker.track(this);
	}
	
	/**
	 * Each item's group is its action (1 wallpaper, 3 share) and its id is the pressed grid
	 * position; the cast holds because the menu is only registered on the grid view.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		if(canSetWallpaper) {
			menu.add(1, info.position, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		
		if(canShare) {
			menu.add(3, info.position, Menu.NONE, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		switch(id) {
		case 0:
			// Dialog id 0 is the about dialog; every other id goes to the default managed-dialog
			// handling.
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        MenuInflater inflater = getSupportMenuInflater();
        
        if(inflater != null) {
        	inflater.inflate(R.menu.default_options_menu, menu);
        }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
	    
		ScreenLifecycle.onDestroy(this);
		
		super.onDestroy();
		
		// Undoes the registration made in onCreate, releasing the receiver with the activity.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The helper is asked first; the superclass sees the item only when the helper returns
		// false.
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		
		ScreenLifecycle.onPause(this);
		
	    super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		
	    ScreenLifecycle.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ScreenLifecycle.onStart(this);
		
		// Reapplies the theme id resolved in onCreate on every start.
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
		
	    ScreenLifecycle.onStop(this);
	}
	
	///////////////////////////
	// Broadcast listener(s) //
	///////////////////////////
	
	private class WallpaperChangeReceiver extends BroadcastReceiver {

		/**
		 * With a non-null intent, a change after a set begun here shows the success toast;
		 * otherwise the failure toast is shown. Changes made while the flag is down are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent != null) {
				
				if(settingWallpaper) {
					settingWallpaper = false;
					Toast.makeText(context, R.string.wallpaper_set_ok, Toast.LENGTH_SHORT).show();
				}
			} else {
				
				if(settingWallpaper) {
					settingWallpaper = false;
					Toast.makeText(context, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
