/*
 * Copies a finished result file, named by the "resultPath" extra, into the app media folder, asks
 * the media scanner to index it, and then closes. A missing extra or missing file only shows a
 * toast, and the activity stays open. An existing copy is reused only when its length matches the
 * source; otherwise it is deleted and copied again.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;

public class SaveToGalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_to_gallery);
		String resultVideoPath = getIntent().getStringExtra("resultPath");
		if (resultVideoPath == null) {
			Toast.makeText(this, getString(R.string.gif_wait), 5000).show();
		}
		else{
			final File imageFileToShare = new File(resultVideoPath);
			// Used to compare against an existing copy; a 2048-byte source against a 1024-byte
			// copy leads to deletion and a fresh copy.
			long len = imageFileToShare.length();
			if (!imageFileToShare.exists()) {
				Toast.makeText(this, getString(R.string.gif_wait), 5000).show();
			} 
			else {
				// The copy keeps the source file name, so results with the same name replace each
				// other in the media folder.
				final File externalFile = new File(CameraHelper.getAppMediaDir(), imageFileToShare.getName());
				boolean copy = false;
				if (!externalFile.exists()) {
					copy = true;
				} 
				else {
					long tarLen = externalFile.length();
					if (tarLen != len) {
						Log.i("Share", "The two files' length are not equal.");
						externalFile.delete();
						copy = true;
					}
				}
				final boolean doCopy = copy;
				 // The copy, the scan broadcast and finish run off the main thread; finish runs
				 // whether or not the copy worked.
				 new Thread(new Runnable() {
				         @Override
				         public void run() {
						        if (doCopy) {
						        	MediaHelper.copyFile(resultVideoPath, externalFile.getPath());
						        }
						        Uri uri3 = Uri.fromFile(externalFile);
						    	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri3);
						    	sendBroadcast(mediaScanIntent);
						    	finish();
				         }
				 }).start();
			}
		}
	}
}
