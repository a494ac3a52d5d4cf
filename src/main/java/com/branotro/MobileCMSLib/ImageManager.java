/*
 * Saves captured bitmaps as JPEG files in a capture folder, first choosing the folder and then
 * writing the file there.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageManager {
	/**
	 * Uses the "DVR Capture" folder under external storage and creates it if needed; returns null
	 * if that creation fails or anything throws. Without external storage it tries a fixed path
	 * and then the app-private "pictures" directory.
	 */
	private static File getPublicPictureDirectory(Context context) {
		try {
			File _directory = null;
			File nedf = null;
			File sdcard = Environment.getExternalStorageDirectory();
			if(sdcard != null) {
				String folderName = "/DVR Capture/";
				_directory = new File(sdcard + folderName);
				if(_directory.isDirectory()) {
					nedf = _directory;
					Log.v("NDKIM", "Captue Already is " + nedf);
				} else {
					if(_directory.mkdir() == false) {
						Log.v("NDKIM", "Capture path is failed");
					} else {
						nedf = _directory;
					}
				}
			} else {
				_directory = new File("/mnt/sdcard/DVR Capture");
				if(_directory.mkdirs()) {
					nedf = _directory;
				} else {
					nedf = context.getDir("pictures", 0);
				}
			}
			return nedf;		
		} catch (Throwable t) {
			return null;
		}
	}
	
	/**
	 * Returns the saved file's path, or null when no folder was found, compression fails or
	 * writing throws.
	 */
	public static String saveImage(Context context, Bitmap bitmap, String filename) {
		File path = getPublicPictureDirectory(context);
		File img = new File(path, filename);
		if (path != null) {
		    try (FileOutputStream oStream = new FileOutputStream(img)) {
		        // JPEG at quality 100; a failed compress returns null.
		        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream))
		            return img.toString();
		    } catch (Exception e) {
		        Log.v("NDKIM", "Capture save failed " + e);
		    }
		}
		
		return null;
	}

}
