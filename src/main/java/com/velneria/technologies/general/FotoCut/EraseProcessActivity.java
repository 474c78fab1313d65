/*
 * An Android screen that shows an inpainted image and lets the user put it on a new background,
 * then saves the composite and opens the share screen. onCreate reads the image paths from the
 * intent extras, decodes the image into the static bgBmp and sizes a square editing area. In auto
 * mode bgBmp is shown as is. In manual mode an original image is loaded on a worker thread and
 * handed with bgBmp to an AdvanceImageViewGroup. Compositing copies a source Mat onto the
 * background wherever the GrabCut mask in GrabCutCache is set. clickNext writes the result on a
 * thread, and onActivityResult passes the share screen's result back to the caller.
 */
package com.velneria.technologies.general.FotoCut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velneria.technologies.general.FotoCut.adapters.BackGroundItem;
import com.velneria.technologies.general.FotoCut.util.EffectUtil;
import com.velneria.technologies.general.FotoCut.util.GrabCutCache;
import com.velneria.technologies.general.FotoCut.view.ui.AdvanceImageViewDelegate;
import com.velneria.technologies.general.FotoCut.view.ui.AdvanceImageViewGroup;
import com.velneria.technologies.general.FotoCut.view.ui.BlendingView;
import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.SnowCommon.common.util.OpenCVUtil;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;
import com.velneria.technologies.general.SnowCommon.view.ui.SegmentedRadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EraseProcessActivity extends BaseProcessActivity implements View.OnClickListener,AdvanceImageViewDelegate {

	/**
	 * Static, so it is shared by every instance. onCreate decodes it from inpaintFilePath, and the
	 * "original" background entry sets it to null. finish recycles it. It serves as the
	 * compositing background, as the auto-mode image and as the moving drawable in manual mode.
	 */
	protected static Bitmap bgBmp;
	
	
    private static String bgImagePath;
    
	private View centerContainer;
	
	/**
	 * Path of the image picked from the gallery, after orientation handling or cropping.
	 * switchToManualMode prefers it over clearInpaintFilePath.
	 */
	private String originalImagePath;
	
	/**
	 * Read from the "clearImagePath" extra. It is the fallback image for the floating drawable
	 * when nothing has been picked.
	 */
	private String clearInpaintFilePath;
	
	private FrameLayout container;
	
	protected ImageView bgImage;
	
	private RadioButton radioAuto;
	
	private RadioButton radioManual;
	
	private SegmentedRadioGroup radioGroup;

	private View bgTab;
	
	/**
	 * Read from the "imagePath" extra and decoded into bgBmp. Its file name is what
	 * getGrabCutFileName reports.
	 */
	private String inpaintFilePath;
	
	/**
	 * onCreate replaces this starting value with TAB_EFFECT.
	 */
	private int tabIndex = TAB_BACKGROUND;
	
	private AdvanceImageViewGroup imageViewGroup;
	private EraseProcessActivity self = this;
	
	private FilterItem blendingItem = null;
	
	/**
	 * Bundle.getFloat returns 0 for a missing key, so onCreate overwrites these 1.0 defaults with
	 * 0 when the extras lack them.
	 */
	private float xRatio = 1.0f;
	private float yRatio = 1.0f;
	
	Bitmap result1 = null;
	List<Bitmap> result = new ArrayList<Bitmap>();
	int colorGray,colorOrange;
	
	/**
	 * Floating drawable built lazily from the original image by switchToManualMode. While it is
	 * null, each manual-mode switch reloads the image; once set, the switch only swaps visibility.
	 * finish recycles its bitmap.
	 */
	BitmapDrawable floatBd;
	
	/**
	 * One-shot tip flags: each toast is shown once per activity instance and then the flag is
	 * cleared.
	 */
	boolean tap_reedit_tip = true;
	boolean select_paste_mode_tip = true;
	private TextView tipTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erase_process);
		Bundle bundle = getIntent().getExtras();
		inpaintFilePath = bundle.getString("imagePath");
		clearInpaintFilePath = bundle.getString("clearImagePath");
		xRatio = bundle.getFloat("xRatio");
        yRatio = bundle.getFloat("yRatio");
        
        radioGroup = findViewById(R.id.segment_text); 
        radioAuto = findViewById(R.id.button_auto);
        radioManual = findViewById(R.id.button_mannul);
        radioAuto.setOnClickListener(self);
        radioManual.setOnClickListener(self); 
        
        
        processDialog  = new ProcessingDialog(this);
        blendingView = findViewById(R.id.blending_view);
        blendingView.setBlendingClickDelegate(this);
        
        tipTextView = findViewById(R.id.textView1);
        
        bgGrid = findViewById(R.id.background_grid);
        
        
        bgTab = findViewById(R.id.background_tab);
        
        backBtn = findViewById(R.id.process_back);
        nextBtn = findViewById(R.id.process_next);
        nextBtn.setEnabled(true);
        loadingProgress = findViewById(R.id.process_loading) ;
        
        bgImage = findViewById(R.id.process_image);
        
        // A touch on the shown image in manual mode re-enters manual editing. It returns false so
        // the event is not consumed here.
        bgImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (radioManual.isChecked()) {
						switchToManualMode();
					}
				}
				
				return false;
			}
		});
        
        bgTab.setSelected(true);
        backBtn.setOnClickListener(this);
     
        bgTab.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        nextBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(nextBtn,self));
        
        imageViewGroup = findViewById(R.id.advance_image_group);
        imageViewGroup.setDelegate(self);
        
       
        centerContainer = findViewById(R.id.center_container);
        colorGray = self.getResources().getColor(R.color.gray_time);
    	colorOrange = self.getResources().getColor(R.color.orange_n);
    	
    	
    	RelativeLayout ad_lay = findViewById(R.id.ad_lay);
    	AdView ad = new AdView(self);
    	ad.setAdUnitId(self.getResources().getString(R.string.banner_ad_unit_id));
        ad.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        ad_lay.addView(ad);
        
        bgBmp = BitmapFactory.decodeFile(inpaintFilePath);

        bgImage.setImageBitmap(bgBmp);
        
    	blendingView.setVisibility(View.INVISIBLE);
    	loadingProgress.setVisibility(View.INVISIBLE);
    	
    	
    	FrameLayout.LayoutParams bg_lay = (android.widget.FrameLayout.LayoutParams) bgImage.getLayoutParams();
		LinearLayout.LayoutParams center_lay = (LinearLayout.LayoutParams) centerContainer.getLayoutParams();
    	
    	// square edit area: screen height minus ad and toolbars, capped at screen width
    	hei = RuntimeCache.getScreenH() - (int)((ad.getHeight() + 200) * RuntimeCache.getDensity());
    	// Worked example: screen height 1920, density 3, and the ad not laid out yet so
    	// getHeight() is 0. That gives 1920 - 600 = 1320, which is capped to a screen width of
    	// 1080.
    	if(hei  > RuntimeCache.getScreenW()) hei = RuntimeCache.getScreenW();
    	center_lay.height = hei;
		
		center_lay.width = hei;
		centerContainer.setLayoutParams(center_lay);
    	
		bg_lay.height = hei;
		bg_lay.width = hei;
		bgImage.setLayoutParams(bg_lay);
		
		tabIndex = TAB_EFFECT;
		
		// The edit tip is posted 100 ms later rather than shown inside onCreate.
		handler.postDelayed(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), 
						R.string.tap_to_edit,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 45);
				toast.show();
			}
		}, 100);
	}
	
    /**
     * Builds five items in a fixed order: gallery, source, original, cartoon, pure color. Only
     * their display names are set, from resource ids looked up through BackGroundItem.
     */
    public ArrayList<BackGroundItem> getBackGroundList(){
        ArrayList<BackGroundItem> items = new ArrayList<BackGroundItem>();
        BackGroundItem galleryItem = new BackGroundItem();
        galleryItem.setName(self.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.gallery)));  
        BackGroundItem sourceItem = new BackGroundItem();
        sourceItem.setName(self.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.source)));  
        BackGroundItem originalItem = new BackGroundItem();
        originalItem.setName(self.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.original)));  
        BackGroundItem cartoonItem = new BackGroundItem();
        cartoonItem.setName(self.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.cartoon)));  
        BackGroundItem pureColorItem = new BackGroundItem();
        pureColorItem.setName(self.getResources().getString(BackGroundItem.getBackgroundName(BackGroundItem.pureColor)));  
        items.add(galleryItem);
        items.add(sourceItem);
        items.add(originalItem);
        items.add(cartoonItem);
        items.add(pureColorItem);
        return items;
    }
	
	@Override
	public void onClick(View v) {
		

		if(v == backBtn){
			finish();
		}else if(v == nextBtn){
			clickNext();
		}else if (v == bgTab) {
			// The background tab shows the image group and hides the flat image before the gallery
			// opens. The picked image arrives in onActivityResult under request code 2.
			imageViewGroup.setVisibility(View.VISIBLE);
			bgImage.setVisibility(View.INVISIBLE);
			
			Intent intent = new Intent();
    		intent.setType("image/*");
    		intent.setAction(Intent.ACTION_GET_CONTENT);
    		startActivityForResult(intent, 2);
		}else if(v == radioAuto){
			self.switchToAutoMode();
			
		}else if(v==radioManual){
			self.switchToManualMode();
		}
	}
	
	public void backgroundClick(int position){
        // The gallery entry opens the gallery with request code 2. The original entry clears the
        // background.
        // Other positions do nothing.
        if(position == BackGroundItem.gallery){

            Intent intent = new Intent();
    		intent.setType("image/*");
    		intent.setAction(Intent.ACTION_GET_CONTENT);
    		startActivityForResult(intent, 2);
        }else if(position == BackGroundItem.original){
            bgBmp = null;
            bgImage.setImageBitmap(null);
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Next is disabled while clickNext saves, and it stays disabled after the share screen
		// opens. Coming back to this screen turns it on again.
		super.onResume();
		if (nextBtn != null) {
			nextBtn.setEnabled(true);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
	        if (requestCode == 0) {
				// The share screen finished successfully, so RESULT_OK is passed back to the
				// caller and this screen closes too.
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}else if (requestCode == 2) {
				Uri uri = data.getData();
				String path = ImageUtil.getPathFromUri(uri, getContentResolver());
				path = ImageUtil.handleImageOrientation(path);
				originalImagePath = path;
				// Square images go straight into the image group. Any other image is sent to
				// PhotoCropActivity, which returns through request code 3.
				boolean isSquare = ImageUtil.scaleSquareImage(path,PhotoCropActivity.MAX_SIZE);
				
				if(isSquare){
					Bitmap tmp = BitmapFactory.decodeFile(originalImagePath);
					BitmapDrawable movingBd = new BitmapDrawable(getResources(),tmp);
					// floatBd may still be null here if manual mode has not loaded it yet.
					imageViewGroup.setDrawable(movingBd,floatBd);
					imageViewGroup.startCoverAnimation();
				}else{
					Intent intent = new Intent(this, PhotoCropActivity.class);
					intent.putExtra("imagePath", path);
					startActivityForResult(intent, 3);
				}
			}else if(requestCode == 3){
				Bundle extras = data.getExtras();
				String bgPath = extras.getString("imagePath");
				originalImagePath = bgPath;
				Bitmap tmp = BitmapFactory.decodeFile(originalImagePath);
				BitmapDrawable movingBd = new BitmapDrawable(getResources(),tmp);
				imageViewGroup.setDrawable(movingBd,floatBd);
			}
			
		}else if (requestCode == 0) {
	        	// The share screen's custom result code 1 is forwarded unchanged to the caller.
	        	if (resultCode == 1) {
	        		Intent intent = new Intent();
	        		setResult(1, intent);
	        		finish();
	        	}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		super.finish();
		// bgBmp is recycled here, after super.finish(), so bgImage lets go of it first; a bitmap
		// handed out by getResultBitmapForNext() may still be this same instance.
		bgImage.setImageDrawable(null);
		if (bgBmp != null) {
			bgBmp.recycle();
			bgBmp = null;
		}
		if (floatBd != null) {
			Bitmap bitmap = floatBd.getBitmap();
			if (bitmap != null && ! bitmap.isRecycled()) {
				bitmap.recycle();
			}
			floatBd = null;
		}
		
        System.gc();
    }
	
	public void refreshTabStatus() {
		refreshTabTextColor();
	}

	public void refreshTabTextColor() {
	}
	
	
	/**
	 * There are three outcomes. With no background it returns null. When bgImage is visible it
	 * returns the bitmap it displays, which is the same instance, not a copy. Otherwise it builds
	 * a new composite of the source over the background.
	 */
	private Bitmap getResultBitmapForNext(){
		Bitmap resultBmp = null;
		// With the background cleared there is nothing to save.
		if (bgBmp == null) {
			return null;
		}
    	if (bgImage.getVisibility() == View.VISIBLE) {
    		// Every setImageBitmap call in this class installs a BitmapDrawable, so the cast holds
    		// for images set here.
    		BitmapDrawable dd = (BitmapDrawable) bgImage.getDrawable();
    		resultBmp = dd.getBitmap();
    		return resultBmp;
		}
    	Bitmap bbb = self.getBackgroundBitmap();
		Mat resultMat = new Mat();
		// The background becomes a 4-channel RGBA Mat, and the source is then built at this same
		// size so copyTo can combine them.
		Utils.bitmapToMat(bbb, resultMat, false);
		Mat fgMat = self.getSourceMat(resultMat.size());
		
		Mat mask = self.getMaskMat(fgMat);
		// Only pixels where the resized mask is non-zero are copied from the source. Everywhere
		// else the background stays.
		fgMat.copyTo(resultMat, mask);
		// RGB_565 keeps no alpha channel, so the saved composite is opaque.
		resultBmp = Bitmap.createBitmap(resultMat.cols(), resultMat.rows(), Bitmap.Config.RGB_565);
		Utils.matToBitmap(resultMat, resultBmp);
		resultMat.release();
		fgMat.release();
		mask.release();
		return resultBmp;
	}
	
	@Override
	public void clickNext() {
		// Disabled first so repeated taps cannot start several saves. It is turned on again right
		// away when there is nothing to save.
		nextBtn.setEnabled(false);
		final Bitmap bitmap = getResultBitmapForNext();
		
		
		if(bitmap == null){
			nextBtn.setEnabled(true);
		}else{
			loadingProgress.setVisibility(View.VISIBLE);
			final Bitmap resultBitmap = bitmap;
			
			new Thread(new Runnable() { public void run() {
				// index is incremented on the worker thread, so each save gets a new file name,
				// such as IMG_RESULT_0, then IMG_RESULT_1.
				final String path = RuntimeCache.getCurrentInternalImageFolder()+File.separator+"IMG_RESULT_"+(index ++)+".jpg";
				
					try {
						FileOutputStream fos = new FileOutputStream(path);
						try {
							resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
							fos.flush();
						} finally {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Nothing was saved, so the share screen is not opened and Next works again.
						final String errString = e.getLocalizedMessage();
						handler.post(new Runnable() { public void run() {
							loadingProgress.setVisibility(View.GONE);
							nextBtn.setEnabled(true);
							Toast.makeText(self, errString, Toast.LENGTH_LONG).show();
						}});
						return;
					}

					
				// On success the UI thread opens the share screen with request code 0. Next stays
				// disabled until onResume.
				handler.post(new Runnable() { public void run() {
					loadingProgress.setVisibility(View.GONE);
					processDialog.dismiss();
					Intent intent = new Intent(self, PhotoShareActivity.class);
					intent.putExtra("imagePath", path);
					intent.putExtra("isErase", true);
					self.startActivityForResult(intent, 0);
				}});
			}}).start(); 
		}
	}
	
	
	

	public Activity getActivity() {
		return self;
	}

	public void doNoCancelJob() {
		clickNext();
	}

	public void invalidateContainer() {
		container.invalidate();
	}

	/**
	 * Only the last path segment is returned, so "/data/x/img_3.png" gives "img_3.png".
	 */
	@Override
	public String getGrabCutFileName() {
		File file = new File(inpaintFilePath);
		return file.getName();
	}

	/**
	 * In auto mode bgBmp is converted at its own size and cvSize is ignored. In manual mode the
	 * image group renders its moved bitmap at cvSize, for example 1080x1080. That bitmap is
	 * recycled once its pixels are in the Mat.
	 */
	@Override
	public Mat getSourceMat(Size cvSize) {
	
		Mat sourceMat = new Mat();
		if(radioAuto.isChecked()){
			Bitmap source = bgBmp;
			Utils.bitmapToMat(source, sourceMat);
		}else{
        	Bitmap source = imageViewGroup.getMovedBitmap((int)cvSize.width, (int)cvSize.height);
			Utils.bitmapToMat(source, sourceMat);
			source.recycle();
		}
		
		return sourceMat;
	}

	@Override
	public Mat getMaskMat(Mat sourceMat) {
		// The cached mask is cloned so the resize never changes GrabCutCache.originalMask.
		// Imgproc.resize uses its default linear interpolation here.
		Mat maskMat = GrabCutCache.originalMask.clone();
		Imgproc.resize(maskMat, maskMat, sourceMat.size());
		return maskMat;
	}

	@Override
	public Bitmap getResultBitmap() {
		// Returns null when the view holds no BitmapDrawable, for example after the background has
		// been cleared.
		Bitmap resultBitmap = null;
		Drawable drawable = bgImage.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			resultBitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		return resultBitmap;
	}

	@Override
	public Bitmap getBackgroundBitmap() {
		// May be null after the "original" background entry or after finish.
		return bgBmp;
	}

	@Override
	public void postBlending(Bitmap bitmap) {
		// Shows the given bitmap in place of the image group and hides the progress bar.
		// blendingNumber is reset to -1.
		bgImage.setImageBitmap(bitmap);
		
		bgImage.setVisibility(View.VISIBLE);
		imageViewGroup.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.INVISIBLE);
		
		self.blendingNumber = -1;
		
		if (tap_reedit_tip) {
			handler.postDelayed(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(getApplicationContext(), 
							R.string.tap_to_reedit,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 45);
					toast.show();
				}
			}, 1000);
			tap_reedit_tip = false;
		}
	}

	@Override
	public void preBlending() {
	}

	@Override
	public Rect getMaskRect(Mat maskMat) {
		// The cached rectangle is scaled by the ratio of this mask's size to the cached mask's
		// size. For example, a cached 500x500 mask and a 1000x750 mask give x = 2.0 and y = 1.5.
		// The * 1.0 forces floating division; integer division would give 1.
		double x = maskMat.cols() * 1.0 / GrabCutCache.originalMask.cols();
		double y = maskMat.rows() * 1.0 / GrabCutCache.originalMask.rows();
		return OpenCVUtil.scaleRect(GrabCutCache.originalRect, x, y);
	}

	@Override
	public Mat getMaskMatForEffect(Size size) {
		// The source Mat is built only to give getMaskMat its size. The finally block releases it
		// even if getMaskMat throws.
		Mat srcMat = getSourceMat(size);
		try {
			return getMaskMat(srcMat);
		} finally {
			srcMat.release();
		}
	}

	@Override
	public void setFlipResult(Bitmap bmp) {
		// The flipped bitmap becomes the new moving drawable, and floatBd is kept as the floating
		// one.
		BitmapDrawable movingBd = new BitmapDrawable(getResources(),bmp);
		imageViewGroup.setDrawable(movingBd,floatBd);
	}

	/**
	 * Same composite as the last branch of getResultBitmapForNext, but without its checks, so
	 * bgBmp must not be null here.
	 */
	@Override
	public Bitmap getScreenSnapshotResult() {
		Bitmap resultBmp = null;
		Bitmap bbb = self.getBackgroundBitmap();
		Mat resultMat = new Mat();
		Utils.bitmapToMat(bbb, resultMat, false);
		Mat fgMat = self.getSourceMat(resultMat.size());
		
		Mat mask = self.getMaskMat(fgMat);
		fgMat.copyTo(resultMat, mask);
		resultBmp = Bitmap.createBitmap(resultMat.cols(), resultMat.rows(), Bitmap.Config.RGB_565);
		Utils.matToBitmap(resultMat, resultBmp);
		resultMat.release();
		fgMat.release();
		mask.release();
		return resultBmp;
	}
	
	@Override
	public Bitmap doFlip() {
		// Manual mode is entered first so the image group is shown. The moving bitmap's pixels are
		// flipped by EffectUtil into the returned bitmap, and the temporary Mat is released.
		switchToManualMode();
		Bitmap movingBitmap = imageViewGroup.getMovingBitmap();
    	int width = movingBitmap.getWidth();
    	int height = movingBitmap.getHeight();
        Mat movingMat = new Mat();
        Utils.bitmapToMat(movingBitmap, movingMat);
        Bitmap bitmap = EffectUtil.flipImage(movingMat,width, height);
        
        movingMat.release();
        return bitmap;
	}
	/**
	 * The first call, and any call after a failed load, decodes the original image on a worker
	 * thread and installs both drawables on the UI thread. Once floatBd exists, the call only
	 * swaps visibility and shows the move-and-pinch tip.
	 */
	public void switchToManualMode(){
        tipTextView.setVisibility(View.INVISIBLE);
		blendingView.setVisibility(View.VISIBLE);
		if (floatBd == null) {
            loadingProgress.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String imagePath = originalImagePath;
					if (originalImagePath == null) {
						imagePath = clearInpaintFilePath;
					}
					Bitmap originalBmp = BitmapFactory.decodeFile(imagePath);
					// the file may still be being written; retry a few times
					int i=0;
					// Trace: the first decode, then retries 500 ms apart until i passes 3. That is
					// at most four retries, about two seconds of waiting.
					while(originalBmp==null){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						originalBmp = BitmapFactory.decodeFile(imagePath);
						i++;
						if(i>3) break;
					}
					
					// On failure floatBd stays null, so the next switch to manual mode tries the
					// load again.
					if(originalBmp==null){
						handler.post(new Runnable() {
							public void run() {
                                loadingProgress.setVisibility(View.INVISIBLE);
								Toast toast = Toast.makeText(getApplicationContext(), 
										R.string.try_later_message,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 45);
								toast.show();
							}
						});
					}else{
						// floatBd is assigned on the worker thread before the post, and the
						// current bgBmp becomes the moving drawable.
						floatBd = new BitmapDrawable(getResources(),originalBmp);
						final BitmapDrawable movingBd = new BitmapDrawable(getResources(),bgBmp);
                        
						handler.post(new Runnable() {
							public void run() {																	
                                loadingProgress.setVisibility(View.INVISIBLE);
								imageViewGroup.setDrawable(movingBd, floatBd);
								imageViewGroup.startCoverAnimation();
								
								bgImage.setVisibility(View.INVISIBLE);
								imageViewGroup.setVisibility(View.VISIBLE);
								// The move-and-pinch tip follows 2.5 s after the cover animation
								// starts.
								handler.postDelayed(new Runnable() {
									public void run() {
								Toast toast = Toast.makeText(getApplicationContext(), 
										R.string.move_pinch_fill,
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 45);
								toast.show();
									}
								}, 2500);
							}
						});
					}
				}
			}).start();
		}else{
        	bgImage.setVisibility(View.INVISIBLE); 
			imageViewGroup.setVisibility(View.VISIBLE);
            Toast toast = Toast.makeText(getApplicationContext(), 
					R.string.move_pinch_fill,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 45);
			toast.show();
        }
	}
	
	public void switchToAutoMode(){

        // The progress bar shown here is hidden again by postBlending, which also hides the image
        // group and puts bgBmp back on screen.
        tipTextView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
    	blendingView.setVisibility(View.INVISIBLE);
		self.postBlending(bgBmp);
	}

	@Override
	public void postMove() {
		// The paste-mode tip appears only after the first move.
		if (select_paste_mode_tip) {
			Toast toast = Toast.makeText(getApplicationContext(), 
					R.string.select_paste_mode,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 45);
			toast.show();
			select_paste_mode_tip = false;
		}
		
	}
}
