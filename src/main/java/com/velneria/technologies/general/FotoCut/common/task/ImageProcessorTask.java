/*
 * Runs PictureProcessor.filterImage in the background for the image number in params[0], using the
 * filter type passed to the constructor, then signals completion to the handler.
 */
package com.velneria.technologies.general.FotoCut.common.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velneria.technologies.general.SnowCommon.common.AppImage;
import com.velneria.technologies.general.SnowCommon.common.util.PictureProcessor;

public class ImageProcessorTask  extends AsyncTask<Integer,Void,Integer> {
	private Handler handler;
	private String imageDir;
	private int type;
	public ImageProcessorTask(Handler handler,String imageDir,int type){
		this.handler=handler;
		this.imageDir=imageDir;
		this.type=type;
	}
	@Override
	protected Integer doInBackground(Integer... params) {
		int number=params[0];
		AppImage showImage=PictureProcessor.filterImage(imageDir,number,type);
		// The returned bitmap is not kept, so it is recycled and cleared right away to free its
		// memory.
		if(showImage.getBitmap()!=null){
			showImage.getBitmap().recycle();
			showImage.setBitmap(null);
		}
		return number;
	}
	@Override
	protected void onPostExecute(Integer result) {
		Message msg=new Message();
		msg.what=31;
		handler.sendMessage(msg);
	}
}
