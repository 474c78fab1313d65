/*
 * Abstract home screen that wires the import, collection and capture buttons and fills two ad
 * grids. onCreate binds views, caches screen metrics in RuntimeCache, creates the loading dialog
 * and interstitial helper, and asks the subclass for an AppnextAPI built around homeHandler. On
 * the first window focus, a worker thread runs initAds, which builds the small and big ad lists
 * and posts the grid sizing to the main thread; two seconds later the same thread calls
 * loadNativeAd. Message 11 on homeHandler carries AppnextAd lists into addAds, and the loadAds
 * flag tells addAds whether it must do the merge that initAds could not.
 */
package com.velneria.technologies.general.SnowCommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.flurry.android.FlurryAgent;
import com.velneria.technologies.general.SnowCommon.adapters.AdsAdapter;
import com.velneria.technologies.general.SnowCommon.adapters.NativeAdapter;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.OpencvLoader;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.AdsUtil;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public abstract class HomeActivity extends Activity implements View.OnClickListener{

	static{
        // Runs when the class is first loaded, so the OpenCV native code is in place before any
        // subclass activity is created.
        OpencvLoader.loadLibrary();
    }
	
	private ImageView importBtn;
    private TextView importText;
    private RelativeLayout importlay;
    private ImageView collectionsBtn;
    private RelativeLayout collection_lay;
    private View adContainer;
    private TextView collectionsText;
    private ImageView videoBtn;
    private View topAdsView;
    private View hotAdsView;
    private View bottomView;
    /**
     * Both adapters are created once, inside the runnable posted by initAds, and they keep the
     * list instance they were given.
     */
    protected AdsAdapter smallAdsAdapter;
    protected AdsAdapter bigAdsAdapter;
    
    /**
     * Filled from the "big" entry of AdsUtil's map, with one slot possibly taken by a native ad.
     */
    public List<AdsObj> bigAdsObjList;
    public List<AdsObj> smallAdsObjList;
    
    private Dialog processDialog;
    
    private GridView topGridView;
    private GridView hotGridView;
    
    protected IAdHelper interstitialHelper;
    
    ImageView adbackground;
    /**
     * The handler is built during construction on the main thread, so every case runs there: 6
     * shows the loading dialog, 7 dismisses it, 28 ends the double-back window, and 11 merges
     * native ads.
     */
    protected Handler homeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    processDialog.show();
                    break;
                case 7:
                    processDialog.dismiss();
                    break;
                case 28:
	                isExit=false;
	            	break;
                case 11:
                	// When ads are removed, the delivered list is dropped without touching the
                	// grids.
                	if (SnapCommonApplication.instance.isRemoveAds())
                		return;
                	addAds((List<AppnextAd>)msg.obj);
                    break;
            }
        }
    };
    NativeAdapter adapter;

    AppnextAPI api;
    /**
     * Latest native ads wrapped as AdsObj; initAds reads it to merge ads that arrived before it
     * ran.
     */
    protected List<AdsObj> objList;
    /**
     * onClick clears both flags; the delayed thread leaves for the backup screen only if isLoad is
     * still false, and it sets isGo when it does.
     */
    protected boolean isLoad = false;
    protected boolean isGo  = false;
    protected boolean isExit=false;
    
    
    /**
     * Set by initAds when no native ads were present yet, so a later addAds call performs the
     * merge.
     */
    protected boolean loadAds=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
        importBtn=findViewById(R.id.import_button);
        importText=findViewById(R.id.import_text);
        importlay=findViewById(R.id.import_lay);
        collectionsBtn=findViewById(R.id.collections_button);
        collection_lay=findViewById(R.id.collection_lay);
        adContainer=findViewById(R.id.ad_container);
        topAdsView = findViewById(R.id.ad_top);
        hotAdsView = findViewById(R.id.ad_hot);
        bottomView=findViewById(R.id.bottom_view);
        collectionsText=findViewById(R.id.collections_text);
        videoBtn=findViewById(R.id.video_button);
        adbackground=findViewById(R.id.ad_background);
        
        initScreen(videoBtn);
        videoBtn.setOnClickListener(this);
        collection_lay.setOnClickListener(this);
        importlay.setOnClickListener(this);
        
        // Records the raw metrics only while the cached height is still 0.
        if (RuntimeCache.getScreenH()==0)
        {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            
            RuntimeCache.setDensity(dm.density);
            RuntimeCache.setScreenW(width);
            RuntimeCache.setScreenH(height);
        }
        
        importlay.setOnTouchListener(new ButtonHighlighterOnTouchListener(importText,importBtn,this));
        collection_lay.setOnTouchListener(new ButtonHighlighterOnTouchListener(collectionsText,collectionsBtn,this));
        videoBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(videoBtn));
        FlurryAgent.onStartSession(this);
        
        processDialog=new ProcessingDialog(this, getResources().getString(R.string.loading));
        
        if (RuntimeCache.getScreenH()==0)
        {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            
            RuntimeCache.setDensity(dm.density);
            // Stores the shorter side as width, so portrait values result in either orientation;
            // for example, 1920x1080 gives W=1080 and H=1920. This block runs only if the height
            // stored above is still 0.
            if (width<height)
            {
            	RuntimeCache.setScreenW(width);
            	RuntimeCache.setScreenH(height);
            }
            else
            {
            	RuntimeCache.setScreenW(height);
            	RuntimeCache.setScreenH(width);
            }
        }
        
        CameraHelper.createResultDir();
        // Posted, so the cache is cleared on the main thread after onCreate returns.
        homeHandler.post(new Runnable() {
			@Override
			public void run() {
				RuntimeCache.clear();
			}
		});
        
        topGridView=findViewById(R.id.ad_top_grid);
        hotGridView=findViewById(R.id.ad_hot_grid);

        // Needs SnapCommonApplication.instance, which the application sets in its own onCreate.
        interstitialHelper = SnapCommonApplication.instance.initAdHelper(this);
        
        prepareNativeAd();
	}

    protected void prepareNativeAd(){
    	api = createAdsApi(homeHandler);
    }
    
    public abstract AppnextAPI createAdsApi(Handler handler);
    
    
    /**
     * Each AppnextAd is wrapped with its list index and the original object, so adsClick can
     * report it. The big list is then merged: with more than one item, index 1 is replaced by the
     * first native ad ([A,B,C] with [N1,N2] gives [A,N1,C]); an empty list takes all native ads; a
     * single item gets the first native ad appended.
     */
    protected void addAds(List nativeAds)
    {
    	 objList = new ArrayList<AdsObj>();
    	 for(int i = 0 ; i < nativeAds.size() ; i++){
    		 AppnextAd ad=(AppnextAd) nativeAds.get(i);
    		 AdsObj ads = new AdsObj();
    		 ads.setAppNextAds(true);
    		 ads.setName(ad.getAdTitle());
    		 ads.setDescription(ad.getAdDescription());
    		 ads.setIconUrl(ad.getImageURL());
    		 ads.setPackageName(ad.getAdPackage());
    		 ads.setAppNextIndex(i);
    		 ads.setRealAdObj(ad);
    		 objList.add(ads);
    	 }
			// objList was just created, so only an empty input list skips the merge.
			if (objList!=null && objList.size()>=1) {
				// Only true when initAds ran before any native ads were available; otherwise
				// initAds already merged them.
				if(loadAds)
				{
				// clear() empties the same list the big adapter holds, so notifyDataSetChanged
				// shows the rebuilt contents; for example, [blank] with [N1,N2] becomes [N1,N2].
				if (bigAdsObjList.size()>0 && (bigAdsObjList.get(0).getName()==null||bigAdsObjList.get(0).getName().equals("")) && objList.size()>1)//意味着 appnext需要双加载的标志，如果big只有一个灰色的需要重新创建列表
				{
					bigAdsObjList.clear();
				}
				if (bigAdsObjList.size()>1)
				{
					bigAdsObjList.remove(1);
					bigAdsObjList.add(1, objList.get(0));					
					bigAdsAdapter.notifyDataSetChanged();
				}
				else if (bigAdsObjList.size()<1)
				{
					bigAdsObjList.addAll(objList);
					bigAdsAdapter.notifyDataSetChanged();
				}
				else if (bigAdsObjList.size()==1)
				{
					bigAdsObjList.add(objList.get(0));
					bigAdsAdapter.notifyDataSetChanged();
				}
			}
			}
    }
	/**
	 * Called on a worker thread; only the list building happens here, and all view work is posted
	 * to the main thread.
	 */
	private void  initAds()  {
		AdsUtil.generateAds();
		HashMap<String,List<AdsObj>> map = AdsUtil.generateAdsMap(this);
		smallAdsObjList = map.get("small");
		bigAdsObjList   = map.get("big");
		if (objList!=null && objList.size()>0) {
			if (bigAdsObjList.size()>0 && (bigAdsObjList.get(0).getName()==null||bigAdsObjList.get(0).getName().equals("")) && objList.size()>1)//意味着 appnext需要双加载的标志，如果big只有一个灰色的需要重新创建列表
			{
				// A fresh list is used here because no adapter has been given the old one yet.
				bigAdsObjList = new ArrayList<AdsObj>();
			}
			if (bigAdsObjList.size()>1)
			{
				bigAdsObjList.remove(1);
				bigAdsObjList.add(1, objList.get(0));
			}
			else if (bigAdsObjList.size()<1)
			{
				bigAdsObjList.addAll(objList);
			}
			else if (bigAdsObjList.size()==1)
			{
				bigAdsObjList.add(objList.get(0));
			}
			// The merge is done, so a later addAds call will not repeat it.
			loadAds = false;
		}
		else
		{
			loadAds = true;
		}
		
		homeHandler.post(new Runnable() {
			@Override
			public void run() {
				// Sizing example: with a container 1000 px high, screen width 1080 and two big
				// ads, the top height is 335, the top width (1080-50)/4=257, the bottom height 640
				// and the bottom width (1080-20-10)/2=525.
				int smallSize=smallAdsObjList.size();
				int bigSize=bigAdsObjList.size();
				// Read on the main thread after the first window focus, when layout has run, so
				// the height is measured.
				int adsHeight  = adContainer.getHeight();
				int adsWidth=RuntimeCache.getScreenW();
				int topItemHeight=(int) (adsHeight*0.35-15);
				int topItemWidth =(adsWidth-50)/4;
				int bottomItemHeight=(int) (adsHeight*0.65-10);
				int bottomItemWidth=(adsWidth-bigSize*10-10)/2;
				
				
				LinearLayout.LayoutParams topLp=(LinearLayout.LayoutParams) topAdsView.getLayoutParams();
				topLp.height=topItemHeight;
				topLp.setMargins(10, 10, 10, 5);
				topAdsView.setLayoutParams(topLp);
				
				LinearLayout.LayoutParams bottomLp=(LinearLayout.LayoutParams) hotAdsView.getLayoutParams();
				bottomLp.height=bottomItemHeight;
				bottomLp.setMargins(10, 0, 10, 10);
				hotAdsView.setLayoutParams(bottomLp);
				
				// One column per small ad in a single row; the width is the items plus 10 px gaps,
				// so 4 items of 257 give 4*267-10=1058.
				topGridView.setNumColumns(smallSize);
				LinearLayout.LayoutParams tGridViewLp=(LinearLayout.LayoutParams) topGridView.getLayoutParams();
				tGridViewLp.width=((topItemWidth+10)*(smallSize-0))-10;
				topGridView.setLayoutParams(tGridViewLp);
				topGridView.setHorizontalSpacing(10);
				topGridView.setVerticalSpacing(10);
				// Created only on the first run; later runs resize the views but keep this adapter
				// and its list.
				if (smallAdsAdapter==null)
				{
					smallAdsAdapter = new AdsAdapter(HomeActivity.this, topGridView, 0, smallAdsObjList);
					smallAdsAdapter.setpWidth(topItemWidth);
					// Subtracts 5 dp and rounds; at density 3, 335-15+0.5 gives 320.
					smallAdsAdapter.setpHeight((int)(topItemHeight-5*RuntimeCache.getDensity()+0.5));
					topGridView.setAdapter(smallAdsAdapter);
				}
				
				hotGridView.setNumColumns(2);
				hotGridView.setHorizontalSpacing(10);
				hotGridView.setVerticalSpacing(10);
				if (bigAdsAdapter==null)
				{
					bigAdsAdapter = new AdsAdapter(HomeActivity.this, hotGridView, 1, bigAdsObjList);
					bigAdsAdapter.setpHeight(bottomItemHeight);
					bigAdsAdapter.setpWidth(bottomItemWidth);
					hotGridView.setAdapter(bigAdsAdapter);
				}
			}
		});
	}
	
	
	public abstract void initScreen(ImageView topScreenImageView);
	protected void showInterstitial() {
		
	}
	public void loadNativeAd(){
		
	}
	
	public void displayInterstitial(){
		interstitialHelper.showInterstitial();
	}
	public void setBackGround(String url){
		
	}
	
	/**
	 * Requires api from prepareNativeAd and a real ad object that is an AppnextAd, or the cast
	 * fails.
	 */
	public void adsClick(AdsObj adsObj) {
		api.adClicked((AppnextAd)adsObj.getRealAdObj());
	}
	
	public void  registerView(final AdsObj adsObj , final View view){
		
	}
	
	@Override
	public void onClick(View v) {
		

		// Opens a content picker for the subclass's MIME type with request code 1.
		if(v==importlay)
		{
			Intent intent=new Intent();
			intent.setType(getType());  
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		}
		else if(v==collection_lay)
		{
			// Shows the loading dialog now; after 100 ms a worker thread calls gotoBackUp, which
			// dismisses the dialog again via message 7.
			isGo = false;
            isLoad = false;
            homeHandler.sendEmptyMessage(6);
        	new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isLoad) {
						isGo = true;
						gotoBackUp();
					}
				}
			}).start();
		}
		else if(v==videoBtn)
		{
			captureClick();
		}
	}
	

	/**
	 * Rounds to the nearest pixel; 10 dp at density 2.5 gives 25.5, which truncates to 25.
	 */
	public int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isInitial limits ad setup to the first time the window gains focus.
		if(isInitial && hasFocus){
			isInitial = false;
			new Thread(new Runnable() {
				public void run() {
					initAds();
					try
					{
					  // initAds posts its layout work first; native ads are requested about 2 s
					  // later.
					  Thread.sleep(2000);
					} 
					catch (InterruptedException e) 
					{
					  e.printStackTrace();
					}
					loadNativeAd();
				}
			}).start();
		}
	}
	
	boolean isInitial = true;
	
	public abstract void captureClick();
	public abstract Class<?> getBackUp();
	public abstract FilterItem getDefaultItem();
	public abstract String getType();
	
	/**
	 * Starts the subclass's backup activity with request code 7, then sends message 7 to close the
	 * loading dialog.
	 */
	public void gotoBackUp() {
		Intent i = new Intent(this, getBackUp());
		startActivityForResult(i, 7);
		homeHandler.sendEmptyMessage(7);
	}
	
	/**
	 * The first back press shows a toast and schedules message 28 two seconds later to reset
	 * isExit; a second press inside that window ends the Flurry session, finishes and ends the
	 * process.
	 */
	public void exit(){
		if(!isExit){
            isExit=true;
            Toast.makeText(this, getResources().getString(R.string.clickExit), Toast.LENGTH_SHORT).show();
            Message msg=new Message();
            msg.what=28;
            homeHandler.sendMessageDelayed(msg, 2000);
        }else{
            FlurryAgent.onEndSession(this);
            finish();
            System.exit(0);
        } 
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            exit();
        }
        return false;
    }
	
	@Override
	public void onStop(){
		super.onStop();
		// Each time the home screen stops, it empties the output folder of the last processed key.
		if(RuntimeCache.lastProcessKey !=null){
			 String parentFolder =  CameraHelper.getInternalOutputImagesFolder(RuntimeCache.lastProcessKey);
			 MediaHelper.deleteSubFiles(new File(parentFolder));
			 System.gc();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		System.gc();
	}
}
