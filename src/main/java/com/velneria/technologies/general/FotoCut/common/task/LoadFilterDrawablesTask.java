/*
 * Builds a looping frame animation from the images saved for one filter type. doInBackground maps
 * the type to its subfolder and loads every image there. Each image becomes a frame lasting
 * params[0] milliseconds. The resulting AnimationDrawableModel is posted to the handler as message
 * 17.
 */
package com.velneria.technologies.general.FotoCut.common.task;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velneria.technologies.general.SnowCommon.common.AnimationDrawableModel;
import com.velneria.technologies.general.SnowCommon.common.AppImage;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.util.List;

public class LoadFilterDrawablesTask   extends AsyncTask<Integer,Boolean,AnimationDrawableModel> {
	private Handler handler;
	private Context context;
	private String imageDir;
	private int type;
	private  int playback;

	public LoadFilterDrawablesTask(Context context,
			Handler handler,String imageDir,int type,int playback){
		this.handler=handler;
		this.imageDir=imageDir;
		this.type=type;
		this.context=context;
		this.playback=playback;
	}

	@Override
	protected AnimationDrawableModel doInBackground(Integer... params) {
		AnimationDrawable aniDrawables= new AnimationDrawable();
		int duration=params[0];
		String showFolder=null;
		// Types 1 to 7 each select one subfolder. Any other value leaves showFolder null when it
		// is passed to getAllImagesByDir.
		if(type==2){
			showFolder=imageDir+File.separator+ "nagetive";
		}
		else if(type==1){
			showFolder=imageDir+File.separator+ "remember";
		}
		else if(type==3){
			showFolder=imageDir+File.separator+ "relief";
		}
		else if(type==4){
			showFolder=imageDir+File.separator+ "bright";
		}
		else if(type==5){
			showFolder=imageDir+File.separator+ "dark";
		}
		else  if(type==6){
			showFolder=imageDir+File.separator+ "fuzzy";
		}
		else  if(type==7){
			showFolder=imageDir+File.separator+ "sharpen";
		}

		List<AppImage> displayImages = MediaHelper.getAllImagesByDir(showFolder);
		for (int i = 0; i < displayImages.size(); i++) {
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(),displayImages.get(i).getBitmap());
			aniDrawables.addFrame(drawable , duration);
		}
		// With playback 0, the frames are appended again in reverse, so three images play as
		// 0,1,2,2,1,0 before looping.
		if(playback==0){
			for (int i = (displayImages.size()-1); i >=0 ; i--) {
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(),displayImages.get(i).getBitmap());
				aniDrawables.addFrame(drawable , duration);
			}
		}
		aniDrawables.setOneShot(false);
		AnimationDrawableModel adm=new AnimationDrawableModel();
		adm.setAnimation(aniDrawables);
		// Records the number of images, not frames added: in the three-image ping-pong case this
		// is 3, while the animation holds 6 frames.
		adm.setFrameCount(displayImages.size());
		adm.setFilterType(type);
		return adm;
	}
	@Override
	protected void onPostExecute(AnimationDrawableModel result) {
		Message msg=new Message();
		msg.what=17;
		msg.obj=result;
		handler.sendMessage(msg);
	}
}
