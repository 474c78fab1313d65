/*
 * Builds a GIF on a background thread from an in-memory list of Bitmaps, scaling each frame to 320
 * by 320 pixels. The file is written as result_<timeStamp>.gif in the result GIF folder.
 * Cancellation or an exception finishes the encoder and deletes the partial file. onPostExecute
 * clears this task's RuntimeCache entries and lets the delegate show an effect GIF when its key is
 * current. It then recycles every bitmap in the list and empties the list, but only when the task
 * was not cancelled.
 */
package com.velneria.technologies.general.SnowCommon.common.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.velneria.technologies.general.SnowCommon.common.PhotoEditResult;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.gif.AnimatedGifEncoder;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;

public class GifMakerTask extends AsyncTask<Void, Integer, String> {

	private PhotoEditResult editResult;
	private int type;
	private String timeStamp;
	String key;
	private int delay;
	String output;
	GifMakerTaskDelegate delegate;
	private String imageDir;
	private ArrayList<Bitmap> bitmapList;

	/**
	 * 
	 * @param result
	 *            : the edit result
	 * @param type
	 *            : the type of result: 0 for effect
	 * @param bitmapList
	 *            : the frames of the gif
	 */
	public GifMakerTask(PhotoEditResult result, int type, String timeStamp,
			GifMakerTaskDelegate delegate, String key,
			ArrayList<Bitmap> bitmapList) {
		this.type = type;
		editResult = result;
		this.key = key;
		this.delegate = delegate;
		this.timeStamp = timeStamp;
		this.bitmapList = bitmapList;
	}

	@Override
	protected String doInBackground(Void... params) {

		if (isCancelled()) {
			return null;
		}
		Log.i("Gif make", "Start making gif");

		output = CameraHelper.getResultGifDir() + File.separator
				+ "result_" + timeStamp + ".gif";

		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.setRepeat(0);
		// if the type is effect
		if (type == 0) {
			encoder.setTransparent(Color.BLACK);
		}

		// A null list returns before encoder.start, so no file is created and no path is stored.
		if (bitmapList == null) {
			return null;
		}

		encoder.start(output);
		int total = bitmapList.size();
		int start = 0;
		// with more than 30 frames, every second frame is skipped and the delay doubled
		boolean half = false;
		// For example, 40 frames encode indices 0, 2, …, 38, which is 20 frames, and a delay of
		// 100 becomes 200, so playback length stays about the same.
		if (total > 30) {
			half = true;
			encoder.setDelay(editResult.getDelay() * 2);
		} else {
			encoder.setDelay(editResult.getDelay());
		}

		try {
			for (int i = start; i < total; i++) {
				if (isCancelled()) {
					encoder.finish();
					MediaHelper.deleteFile(output);
					return null;
				}
				if (i % 2 == 1 && half) {
					continue;
				}

				Bitmap oFrame = bitmapList.get(i);

				// Null entries are skipped without ending the loop.
				if (oFrame != null) {
					Bitmap frame320 = Bitmap.createScaledBitmap(oFrame, 320,
							320, true);

					encoder.addFrame(frame320);

					if (frame320 != null) {
						frame320.recycle();
					}
					// Clearing the local reference does not free the source bitmap; the list's
					// bitmaps are recycled in onPostExecute.
					oFrame = null;
				}
			}
			// The path is stored only after the encoder has finished writing the whole file.
			encoder.finish();
			editResult.setResultGifPath(output);
		} catch (Exception e) {
			e.printStackTrace();
			// A frame that could not be scaled or encoded leaves no GIF to show.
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

		if (isCancelled()) {
			return;
		}
		RuntimeCache.resultMap.remove(RuntimeCache.currentProcessKey);
		RuntimeCache.gifTask.remove(key);

		// 在完成后，会调用gif显示
		if (type == 0 && result != null && key.equals(delegate.getCurTaskKey())) {
			delegate.changeToGifAnimation(output);
		}
		// Recycling happens here on the UI thread, after encoding is done, because doInBackground
		// still reads these bitmaps.
		if (bitmapList != null) {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			bitmapList.clear();
		}
		
		System.gc();

	}
}
