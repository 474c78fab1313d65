/*
 * Builds and runs the share screen for a finished picture. initView inflates the layout and wires
 * the buttons, and it must run before initData, relayoutView or initEffect, which use the views it
 * finds. initData decodes the file at imagePath into resultBitmap and shownResult. relayoutView
 * sizes the square preview and, when not opened from the collection, loads the effect grid. Button
 * taps are passed to the owning activity as message codes through parentHandler. The originalBtn
 * switches between the cropped result and a full-size image that copyToOriginal pastes back into
 * the uncropped source. Slow work runs on plain threads and posts view updates through handler,
 * with the progress bar's visibility used as the busy flag that blocks new taps.
 */
package com.velneria.technologies.general.FotoCut.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneria.technologies.general.FotoCut.PhotoShareActivity;
import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.FotoCut.util.EffectUtil;
import com.velneria.technologies.general.FotoCut.util.GrabCutCache;
import com.velneria.technologies.general.FotoCut.util.ProcessUtil;
import com.velneria.technologies.general.FotoCut.view.ui.ScaleableImageView;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.adapters.EffectGridAdapter;
import com.velneria.technologies.general.SnowCommon.client.model.CollectionModel;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.EffectItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.FileUtil;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;
import com.velneria.technologies.general.SnowCommon.common.util.NativeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.util.SnowCommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * * Share page for when user share photo to many social medias. 
 * 
 */
public class PhotoSharePage implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	private View shareGroup;
	private Button shareBtn;
	private Button homeBtn;
	private View center_container;
	private ScaleableImageView showImage;
	private GridView effectGrid;
	private EffectGridAdapter effectAdapter;
	private TextView originalBtn;
	private ProgressBar progress;
	/**
	 * Written by the copyToOriginal worker thread and read by onClick, the effect threads and
	 * stopView.
	 */
	private Bitmap copiedBitmap;
	PhotoShareActivity parentactivity;
	private boolean isErase;
	private ImageView backBtn;
	/**
	 * Base image the effects start from; copyToOriginal recycles it and sets it to null once the
	 * full-size image is on screen.
	 */
	Bitmap resultBitmap;
	/**path for a gif b64 or a actual picture**/
	private String imagePath;
	private String caption = "";
	private String address = "";
	int type;//0 means picture,1 means gif
	
	AnimationDrawable drawables;
	
	
	/**
	 * Lets the nested Runnables reach this page's handler.
	 */
	PhotoSharePage self = this;
	
	RelativeLayout adLay;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the page, so the page
	 * must be built on the main thread for the view updates posted here to be legal; message 2
	 * shows the banner ad in adLay.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 2) {
				SnapCommonApplication.instance.getAdHelper().showBanner(
						parentactivity, adLay);
			}

		};
	};
	private Handler parentHandler;
	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	
	/**
	 * @param pHandler  Handler to send code to PhotoShareActivity
	 * @param ac PhotoShareActivity
	 * @param imagePath image path to display and manipulate
	 * @param isErase  if come from erase page ,true else false;
	 */
	public PhotoSharePage(PhotoShareActivity ac,Context context,Handler pHandler, String imagePath, boolean isErase){
		// The constructor only stores its arguments; no view exists until initView runs.
		this.context=context;
		this.inflater= LayoutInflater.from(context);
		this.parentHandler=pHandler;
		this.parentactivity= ac;
		this.imagePath = imagePath;
		this.isErase=isErase;
	}

	public View getViewContent(){
		// Returns null until initView has run.
		return shareGroup;
	}
	
	public void initView(boolean fromCollection) {
		shareGroup =inflater.inflate(R.layout.photo_share_main,null);
		shareBtn = shareGroup.findViewById(R.id.edit_next1);
		
		homeBtn = shareGroup.findViewById(R.id.result_home);
		center_container = shareGroup.findViewById(R.id.share_linear);
		showImage = shareGroup.findViewById(R.id.share_image);
		originalBtn = shareGroup.findViewById(R.id.copy_back);
		originalBtn.setVisibility(View.GONE);
		progress = shareGroup.findViewById(R.id.process_loading);
		progress.setVisibility(View.GONE);
		// The preview starts out square at the screen width; relayoutView later shrinks it to fit.
		LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) center_container.getLayoutParams();
		clp.height = RuntimeCache.getScreenW();
		clp.width = RuntimeCache.getScreenW();
		center_container.setLayoutParams(clp);

		backBtn = shareGroup.findViewById(R.id.photo_share_back);
		effectGrid = shareGroup.findViewById(R.id.effect_grid);
		showImage.setDrawable(parentactivity.getResources().getDrawable(R.drawable.empty_photo));
		
		shareBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		originalBtn.setOnClickListener(this);

		shareBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(shareBtn));
		homeBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(homeBtn));
		
		// INVISIBLE rather than GONE, so the edit group still takes its space and the layout does
		// not shift.
		if(fromCollection){
			shareGroup.findViewById(R.id.edit_group).setVisibility(View.INVISIBLE);
		}
		
		adLay = shareGroup.findViewById(R.id.ad_lay);

		
	}

	public void relayoutView(boolean fromCollection){
		LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) center_container.getLayoutParams();
		// The room left for the preview is the screen height minus the ad, half the hot width, 50
		// px and 90 density units. For example, an ad of 150, hot width 200 and density 3 give
		// 150+100+50+270 = 570, so a 1920 px screen leaves 1350. adLay.getHeight() is 0 until
		// layout has run, so calling this earlier leaves no room for the ad.
		int h1=(int) (adLay.getHeight()+RuntimeCache.getHotWidth()/2+50+RuntimeCache.getDensity()*90);
		int height = RuntimeCache.getScreenH()-h1;
		// The cap keeps the square within the screen width; with a 1080 px width, the 1350 from
		// above becomes 1080.
		if(height>RuntimeCache.getScreenW()){
			height = RuntimeCache.getScreenW();
		}
		clp.height = height;
		clp.width = height;
		center_container.setLayoutParams(clp);

		if(!fromCollection){
			initEffect();
		}

	}
	
	public void startPlay(boolean isPlay){
		// When type is 0, only a running animation is started or stopped; with no animation,
		// nothing happens.
		if(type==0){
			if(drawables!=null){
				if(isPlay){
					drawables.start();
				}else{
					drawables.stop();
				}
			}
		}else{
			CollectionModel model=SnowCommonUtil.model;
		}
	}
	/**
	 * initData
	 * 
	 * @param fromCollection
	 *            true when opened from the collection
	 */
	public void initData( boolean fromCollection) {
		// A failed decode leaves resultBitmap and shownResult null.
		Bitmap bm=BitmapFactory.decodeFile(imagePath);
		// resultBitmap and shownResult refer to the same bitmap here.
		resultBitmap = bm;
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), resultBitmap);
		showImage.setDrawable(bd);
		shownResult = bm;
		handler.sendEmptyMessage(2);
		// Paste-back needs RuntimeCache.currentCropData in copyToOriginal, so the button is
		// offered only when crop data exists, the picture came from the erase page and it was not
		// opened from the collection.
		if (RuntimeCache.currentCropData != null && isErase && !fromCollection) {
			originalBtn.setVisibility(View.VISIBLE);
		} else {
			originalBtn.setVisibility(View.GONE);
		}
	}

	public void startAd() {
		handler.sendEmptyMessage(2);
	}

	public void changeToGifAnimation(String gifPath) {

		// Errors from stop are swallowed so that the reference is always cleared.
		if (drawables != null) {
			try {
				drawables.stop();
			} catch (Throwable e) {
			}
			drawables = null;
		}
		byte[] data = FileUtil.bytesFromFile(gifPath);
	}

	/**
	 * share succeed
	 */
	public void onShareSucceed() {
		 Toast showToast = Toast.makeText(parentactivity, "Share succeed",  
		         Toast.LENGTH_LONG);  
		 showToast.setMargin(0,0);
		 showToast.show();
	}

	/**
	 * share failed
	 */
	public void onShareFailed() {
		 Toast showToast = Toast.makeText(parentactivity, "Share failed",  
		         Toast.LENGTH_LONG);  
		 showToast.setMargin(0,0);
		 showToast.show();
	}

	/**
	 * Drops the animation and the drawable so the view no longer holds the bitmap; nothing is
	 * recycled here.
	 */
	public void removeTask() {
		if (drawables != null) {
			drawables.stop();
			drawables = null;
		}
		showImage.setDrawable(null);
	}
	
	public Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes other than 0 and 1 are ignored.
			if (msg.what == 0) {
				 onShareFailed();
			} else if (msg.what == 1) {
				 onShareSucceed();
			}
		}

	};
	@Override
	public void onClick(final View v) {
		// Each button only sends a code to the activity, which decides what the code does.
		if(v==shareBtn){
			Message msg = new Message();
			msg.what = 46;
			parentHandler.sendMessage(msg);
		}else if(v==homeBtn){
			Message msg = new Message();
			msg.what = 27;// back to camera home
			parentHandler.sendMessage(msg);
		}else if(v==backBtn){
			// The view and animation are cleared before the activity is told to go back.
			removeTask();
			Message msg = new Message();
			msg.what = 12;
			parentHandler.sendMessage(msg);
		}else if(v==originalBtn && progress.getVisibility() != View.VISIBLE){
			// A non-null copiedBitmap means the full-size view is showing; pressing again reloads
			// the cropped file and frees the full-size copy. While the spinner shows, a paste or an
			// effect is still working on these bitmaps, so the tap is ignored.
			if(copiedBitmap!=null){
				// The cropped file is decoded again because copyToOriginal has already recycled
				// the cropped bitmap.
				Bitmap bm=BitmapFactory.decodeFile(imagePath);
				BitmapDrawable bd = new BitmapDrawable(context
				.getResources(), bm);
				resultBitmap = bm;
				showImage.setDrawable(bd);

				shownResult = bm;
				// It is recycled only after the view has been given the new drawable, so it is no
				// longer drawn.
				copiedBitmap.recycle();
				copiedBitmap = null;
				originalBtn.setText(context.getResources().getString(R.string.origsize));
			}else{
				// copyToOriginal returns at once, so the label switches before the full-size image
				// appears.
				copyToOriginal();
				originalBtn.setText(context.getResources().getString(R.string.cropsize));
			}
			
		}
		
	}
	public void stopView(){
		
		// Each bitmap is recycled only if not already recycled, since resultBitmap and shownResult may
		// point at the same bitmap.
		if (copiedBitmap!=null&&!copiedBitmap.isRecycled()) {
			copiedBitmap.recycle();
			copiedBitmap = null;
		}
		if (resultBitmap!=null&&!resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if (shownResult!=null&&!shownResult.isRecycled()) {
			shownResult.recycle();
			shownResult = null;
		}
	}
	/**
	 * Pastes the cropped result back into the original, uncropped image.
	 */
	public void copyToOriginal() {

		// The spinner is shown before the thread starts, so onClick and the effect grid ignore
		// taps until the paste is done.
		progress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The decoded original may differ in size from the preview the crop was drawn on;
				// the scale factors below map between the two.
				Bitmap srcCropImage = NativeImageLoader.decodeProperBitmapForCrop(RuntimeCache.srcCropImagePath,
						800);

				Rect rect = RuntimeCache.currentCropData.getCropRect();// crop area in the preview

				// scale between the decoded original and the preview the crop was made on
				float scaleWidth = (float) (srcCropImage.getWidth() / (RuntimeCache.currentCropData.getSrcWidth()+0.0));
				float scaleHeight = (float) (srcCropImage.getHeight() / (RuntimeCache.currentCropData.getSrcHeight()+0.0));
				int cropWidth = (int) (rect.width() * scaleWidth);
				int cropHeight = (int) (rect.height() * scaleHeight);
				// The result is scaled to exactly the crop size so that it fills the sub-rectangle
				// cell for cell.
				Bitmap reSizedResultBitmap = Bitmap.createScaledBitmap(
						resultBitmap, cropWidth, cropHeight, true);
				
				Mat srcMat = new Mat();
				Utils.bitmapToMat(srcCropImage, srcMat);
				// The original's pixels now live in srcMat, so the bitmap is freed at once.
				srcCropImage.recycle();
				Mat cropMat = new Mat();
				Utils.bitmapToMat(reSizedResultBitmap, cropMat);

				// crop area in original coordinates, filled with the result
				org.opencv.core.Rect newRect = new org.opencv.core.Rect();
				newRect.x = (int) (rect.left * scaleWidth);
				newRect.y = (int) (rect.top * scaleHeight);
				newRect.width = cropWidth;
				newRect.height = cropHeight;

				// The sub-matrix shares its data with srcMat, so copyTo writes straight into the
				// full image; both Mats are 4-channel from bitmapToMat, and the rectangle must lie
				// inside srcMat or submat throws.
				Mat subMat = srcMat.submat(newRect);
				cropMat.copyTo(subMat);

				// matToBitmap needs an ARGB_8888 bitmap for a 4-channel Mat.
				Bitmap originalImage = Bitmap.createBitmap(
						srcMat.cols(),
						srcMat.rows(), Bitmap.Config.ARGB_8888);

				Utils.matToBitmap(srcMat, originalImage);
				// From here on, copiedBitmap holds the full-size image and the originalBtn branch
				// in onClick reverts to the cropped file.
				copiedBitmap = originalImage;
				// Releases the native memory; the bitmap copy already holds the pixels.
				srcMat.release();
				cropMat.release();
				// Views may only be touched on the main thread, so the drawable is set through the
				// handler. The cropped result is freed once the view no longer shows it; only
				// copiedBitmap holds the image then.
				handler.post(new Runnable() {
					public void run() {
						BitmapDrawable bd = new BitmapDrawable(context
								.getResources(), copiedBitmap);
						showImage.setDrawable(bd);
						// From now on, shownResult and copiedBitmap are the same bitmap.
						shownResult = copiedBitmap;
						// stopView may have freed it already if the screen closed meanwhile.
						if (resultBitmap != null) {
							resultBitmap.recycle();
						}
						resultBitmap = null;
						progress.setVisibility(View.INVISIBLE);
					}
				});

			}
		}).start();
	}/** result to show for cut */
	/**
	 * The image currently on screen; it is set to null while an effect is being computed.
	 */
	public Bitmap shownResult = null;

	/**
	 * initEffect
	 */
	public void initEffect() {
		// The listener and adapter are set up once. A second call made before the loading thread
		// assigns effectAdapter repeats the setup.
		if (effectAdapter == null) {
			effectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// One change at a time: while the spinner shows, the last one is still
					// working on the shared bitmaps.
					if (progress.getVisibility() == View.VISIBLE) {
						return;
					}
					progress.setVisibility(View.VISIBLE);
					// effect adapter must not be null
					final EffectItem item = effectAdapter
							.getItem(position);

					// Cleared so that a later read does not pick up the previous effect's result
					// while the new one is computed.
					shownResult = null;
					// The first item restores the base image: the full-size copy if one exists,
					// otherwise a fresh decode. If the decode fails, the current picture stays.
					if (position == 0) {
						if(copiedBitmap !=null){
							resultBitmap=copiedBitmap;
							BitmapDrawable bd = new BitmapDrawable(context
									.getResources(), copiedBitmap);
							showImage.setDrawable(bd);
						}else{
							Bitmap srcBitmap=BitmapFactory.decodeFile(imagePath);
							if (srcBitmap != null) {
								resultBitmap=srcBitmap;
								BitmapDrawable bd = new BitmapDrawable(context
										.getResources(), srcBitmap);
								showImage.setDrawable(bd);
							}
						}
						progress.setVisibility(View.INVISIBLE);
					} else {
						// image should alse set to null;
						parentactivity.resultPath = null;
						
						final int itemType = item.getEffectType();
						// The mask is read on the main thread before the worker starts, so the
						// worker keeps this Mat even if the cache changes later.
						final Mat mask = GrabCutCache.maskForEffect;
						new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap srcBitmap=null;
												
								// Effects apply to the full-size copy when one exists, otherwise
								// to a fresh decode of the cropped file.
								if(copiedBitmap !=null){
									srcBitmap=copiedBitmap;
								}else{
									srcBitmap=BitmapFactory.decodeFile(imagePath);
								}
								// Only types 1 and 3 use the mask. An unknown type leaves
								// shownResult null, so only the spinner is hidden below.
								if (itemType == 1) {// effect on outside of the
													// mask

									shownResult = EffectUtil.doBlur(srcBitmap,
											mask);
								} else if (itemType == 3) {
									shownResult = EffectUtil.blackAndColor(srcBitmap, 0.1f,
											mask);

								} else if (itemType == 2) {
									shownResult = EffectUtil.pencilSketchConversion(srcBitmap);

								} else if (itemType == 4) {
									shownResult = EffectUtil.cartoonEffect(srcBitmap);

								} else if (itemType == 5) {
									shownResult = EffectUtil.white(srcBitmap);

								} else if (itemType == 6) {
									shownResult = EffectUtil.oldRemember(srcBitmap);

								} else if (itemType == 7) {
									shownResult = EffectUtil.gray(srcBitmap);

								}else if (itemType == 8) {
									shownResult = EffectUtil.sharpen(srcBitmap);

								}else if (itemType == 9) {
									shownResult = EffectUtil.pencilPaint(srcBitmap);

								}

								self.handler.post(new Runnable(){
									public void run(){
										// A null result keeps whatever drawable was showing.
										if (shownResult != null) {

											BitmapDrawable bd = new BitmapDrawable(
													context.getResources(), shownResult);
											showImage.setDrawable(bd);
										}
										progress.setVisibility(View.INVISIBLE);
									}});

							}
						}).start();

					}
					// The selection is marked at once, before the effect thread finishes.
					effectAdapter.setSelectedItem(position);
					effectAdapter.notifyDataSetChanged();
				}
			});
			// The effect list and icon are built off the main thread; the adapter is attached to
			// the grid on the main thread.
			new Thread(new Runnable() {
				public void run() {
					ArrayList<EffectItem> effectList = ProcessUtil
							.getEffectList(isErase);
					Bitmap origBitmap = MediaHelper.getResultIconByPath(imagePath);
					effectAdapter = new EffectGridAdapter(
							parentactivity, 0,
							effectList, effectGrid, handler, origBitmap);
					handler.post(new Runnable() {
						public void run() {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) effectGrid
									.getLayoutParams();
							// Every effect gets its own column in a single row. For example, a hot
							// width of 200 gives 100 px columns, so 9 effects make a grid 900 px
							// wide.
							int cols = effectAdapter.getCount();
							int height = RuntimeCache.getHotWidth() / 2;
							params.width = height * cols;
							effectGrid.setColumnWidth(height);
							effectGrid.setNumColumns(cols);
							effectGrid.setLayoutParams(params);
							effectGrid.setAdapter(effectAdapter);
						}
					});
				}
			}).start();
		}
	}
}
