/*
 * Decodes drawable resources, looked up by name in the application's own package, into bitmaps. It
 * returns either a single effect bitmap or a FrameGroup of frame bitmaps plus optional extras. The
 * shared static decode options choose ARGB_8888 or RGB_565 on each call.
 */
package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velneria.technologies.general.SnowCommon.common.FrameGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GetFilterBitmap {

	/**
	 * Shared by both methods; each sets inPreferredConfig before decoding, and that setting stays
	 * until the next call changes it.
	 */
	static BitmapFactory.Options options=new BitmapFactory.Options();
	
    public static Bitmap getEffectBitmap(Context context ,String name, boolean ARGB) {

		ApplicationInfo app = context.getApplicationInfo();
		int resID = context.getResources().getIdentifier(name, "drawable", app.packageName);
		InputStream is = context.getResources().openRawResource(resID);
		if(ARGB) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}else{
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
		
		// The stream is closed after decoding; a failure to close is only printed, and the bitmap
		// is still returned.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp ;
	}


	public static FrameGroup getFrameBitmaps(Context context ,String name, boolean ARGB) {

		FrameGroup frame = new FrameGroup();
		List<Bitmap> results = new ArrayList<Bitmap>();

		ApplicationInfo app = context.getApplicationInfo();

		if(ARGB) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}else{
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		// A name equal to f8, ignoring case, yields one frame from the base resource plus ten
		// extras named name_0 to name_9. The extras are decoded without the shared options, so the
		// ARGB flag does not apply to them.
		if(name.equalsIgnoreCase("f8")){

			int resID = context.getResources().getIdentifier(name, "drawable", app.packageName);
			InputStream is = context.getResources().openRawResource(resID);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			results.add(bmp);
			frame.setFrameBitmaps(results);

			List<Bitmap> extraBitmaps = new ArrayList<Bitmap>();
			for(int i = 0 ;i<10;i++){
				int fResID = context.getResources().getIdentifier(name+"_"+String.valueOf(i), "drawable", app.packageName);
				InputStream fIs = context.getResources().openRawResource(fResID);
				Bitmap f = BitmapFactory.decodeStream(fIs);
				try {
					fIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				extraBitmaps.add(f);
			}
			frame.setExtraBitmaps(extraBitmaps);

			return frame;
		}
		// f9 has no base resource: its three frames come from name_0, name_1 and name_2, and no
		// extras are set.
		if(name.equalsIgnoreCase("f9")){

			List<Bitmap> resultBitmaps = new ArrayList<Bitmap>();
			for(int i = 0 ; i<3;i++){
				int fResID = context.getResources().getIdentifier(name+"_"+String.valueOf(i), "drawable", app.packageName);
				InputStream fIs = context.getResources().openRawResource(fResID);
				Bitmap f = BitmapFactory.decodeStream(fIs, null, options);
				try {
					fIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				resultBitmaps.add(f);
			}
			frame.setFrameBitmaps(resultBitmaps);
			return frame;
		}else {
			int resID = context.getResources().getIdentifier(name, "drawable", app.packageName);
			InputStream is = context.getResources().openRawResource(resID);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			results.add(bmp);
			frame.setFrameBitmaps(results);
			return frame;
		}
	}
}
