/*
 * Builds a GIF on a background thread from JPEG frames named pic001.jpg, pic002.jpg and so on,
 * scaling each to 320 by 320 pixels. Frames are read in order until the first missing number. Then
 * the encoder is finished, the frame folder deleted and the GIF path stored on the edit result.
 * Cancellation or any exception finishes the encoder and deletes the partial GIF. On the UI
 * thread, onPostExecute clears this task's RuntimeCache entries and, for effect results, hands the
 * GIF to the delegate if its current key still matches.
 */
package com.velneria.technologies.general.SnowCommon.common.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.velneria.technologies.general.SnowCommon.common.PhotoEditResult;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.gif.AnimatedGifEncoder;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;

public class GifMakerByFileTask extends AsyncTask<Void, Integer, String> {

	private PhotoEditResult editResult;
	private int type;
	private String timeStamp;
	String key;
	private int delay;
	String output;
	GifMakerTaskDelegate delegate;
	private String imageDir;
	private String imageFolder;

	/**
	 * 
	 * @param result : the edit result
	 * @param type : the type of result: 0 for effect
	 * @param folderName : the folder holding the numbered frames
	 */
	public GifMakerByFileTask(PhotoEditResult result, int type, String timeStamp,
			GifMakerTaskDelegate delegate, String key, String folderName) {
		this.type = type;
		editResult = result;
		this.key = key;
		this.delegate = delegate;
		this.timeStamp = timeStamp;
		this.imageFolder = folderName;
	}

	@Override
	protected String doInBackground(Void... params) {

		if (isCancelled()) {
			return null;
		}
		Log.i("Gif make", "Start making gif");

		// The file name uses the caller's time stamp, so two tasks with the same stamp write the
		// same file.
		output = CameraHelper.getResultGifDir() + File.separator
				+ "result_" + timeStamp + ".gif";

		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.setRepeat(0);
		//if the type is effect
		if (type == 0) {
			// Effect results mark black as the transparent colour.
			encoder.setTransparent(Color.BLACK);	
		}
		encoder.start(output);
		encoder.setDelay(editResult.getDelay());
		int currentNumber = 0;
		
		try {
			while(true) {
				if(isCancelled()) {
					encoder.finish();
					MediaHelper.deleteFile(output);
					return null;
				}
				String numberS = "";
				// File numbers start at 1 and are zero-padded: currentNumber 0 gives "001" and 9
				// gives "010".
				int numberToWrite = currentNumber + 1;
				if (numberToWrite > 9) {
					numberS = "0" + numberToWrite;
				} else {
					numberS = "00" + numberToWrite;
				}
				String fileName = imageFolder + File.separator + "pic"
						+ numberS + ".jpg";
				File imgFile = new File(fileName);
				if(imgFile.exists()) {
					
					Bitmap oFrame = BitmapFactory.decodeFile(fileName);
					// Scaling to a fixed 320 by 320 ignores the source aspect ratio.
					Bitmap frame320 = Bitmap.createScaledBitmap(oFrame, 320, 320, true);
					encoder.addFrame(frame320);
					// Both bitmaps are recycled per frame, so memory is bounded by one decoded
					// frame at a time.
					if (frame320 != null) {
						frame320.recycle();
					}
					if (oFrame != null && !oFrame.isRecycled())
						oFrame.recycle();
				}
				else {
					// no more frames: finish the gif and drop the frame folder
					encoder.finish();
					// The frame folder is deleted only after a complete GIF; on the error path it
					// is left in place.
					MediaHelper.deleteFile(imageFolder);
					editResult.setResultGifPath(output);
					break;
				}
				currentNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A frame that could not be decoded or encoded leaves no GIF to show.
			encoder.finish();
			MediaHelper.deleteFile(output);
			return null;
		}
			
		return output;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(String result) {

		// A cancelled task has already deleted its file and leaves the cache entries untouched.
		if (isCancelled()) {
			return;
		}
		RuntimeCache.resultMap.remove(RuntimeCache.currentProcessKey);
		RuntimeCache.gifTask.remove(key);

		// 在完成后，会调用gif显示
		if (type == 0 && result != null && key.equals(delegate.getCurTaskKey())) {
			// The delegate's key check keeps a finished old task from replacing a newer one's
			// display.
			delegate.changeToGifAnimation(output);
		}
		
		System.gc();

	}
}
