/*
 * Fills a grid with saved photo files, decoding each at RGB_565 into a shared LRU cache, and can
 * place one native ad entry at the head of the list. getView builds a fresh cell for each position
 * and tags its image view with the photo path. It shows a bitmap only if one is already cached.
 * Decoding happens when the scroll listener fires: once scrolling stops, or on the first scroll
 * callback or one after a reload flag, it runs a task for each visible item on a pool of three
 * threads. Each task posts its bitmap to baseHandler, which finds the cell by tag and sets the
 * image and video icon. Delete mode records positions in deleteMap for deletePhoto, and clearCache
 * drops the cache and pool, which getBitmap and getThreadPool rebuild when next needed.
 */
package com.velneria.technologies.general.FotoCut.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.batch.android.BatchNativeAd;
import com.velneria.technologies.general.FotoCut.PhotoShareActivity;
import com.velneria.technologies.general.FotoCut.ProcessActivity;
import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.SnowCommon.client.model.DraftViewHolder;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectionPhotoAdapter extends ArrayAdapter<String> implements AbsListView.OnScrollListener{

	List<String> dataArray;

	GridView gridView;
	Context context;
	BatchNativeAd ad;
	
	/** 是否已开启删除模式 */
	boolean isDeleteMode = false;
	/** 是否必选图片 */
	boolean isComment ;
	/** 被选中的图片列表 */
	public List<String> selectList = new ArrayList<String>();
	/** 选中图片的位置 */
	Integer selectPosition;
	/** 是否抠动 */
	private boolean isGrab;
	/**
	 * Used by the click listeners to call notifyDataSetChanged on this adapter.
	 */
	CollectionPhotoAdapter self = this;
	/** 删除模式 */
	boolean deleteMode = false;
	/** 是否允许预览 */
	boolean canPreview = true;
	/** 专辑页数据是否更新，需要重新加载数据 */
	boolean isReload = false;
	/** 用于删除图片的集合 */
	HashMap<Integer, String> deleteMap = new HashMap<Integer, String>();
	/** 图片解码选项 */
	BitmapFactory.Options opts = null;
	/** 广告view */
	View adView;
	ExecutorService mImageThreadPool;
	/**
	 * Placeholder backgrounds for the ad cell, read from resources in the constructor.
	 */
	int color[] = new int[3];
	/**
	 * When true and adView is set, position 0 returns adView instead of building a new cell.
	 */
	boolean loadAds = false;
	
	public CollectionPhotoAdapter(Context context, int textViewResourceId,
			List<String> dataArray, GridView gridView,  boolean isComment, boolean isGrab) {
		super(context, textViewResourceId, dataArray);
		this.dataArray = dataArray;
		this.gridView = gridView;
		this.context = context;
		this.isComment = isComment;
		this.isGrab = isGrab;
		gridView.setOnScrollListener(this);
		// The budget is one eighth of the heap in KB: with a 256 MB heap, 268435456 * 0.125 / 1024
		// = 32768 KB.
		mMemoryCache = new LruCache<String, Bitmap>((int)Math.round(0.125*Runtime.getRuntime().maxMemory()/1024)) {
		        // 必须重写此方法，来测量Bitmap的大小
		        @Override
		        protected int sizeOf(String key, Bitmap value) {
		        	
		        	// Size in KB, never below 1. A 1080x1080 RGB_565 bitmap is 1080*1080*2 =
		        	// 2332800 bytes, or 2278 KB, so about 14 fit in a 32768 KB budget.
		        	int  bitmapSize = value.getByteCount()/1024;
		        	if(bitmapSize == 0)bitmapSize =1;
		        	
		            return bitmapSize;
		        }
		    };
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		color[0] = context.getResources().getColor(R.color.color1);
		color[1] = context.getResources().getColor(R.color.color2);
		color[2] = context.getResources().getColor(R.color.color3);
	}
	
	/**
	 * Frees the cached bitmaps and stops the loader pool. A later getBitmap call creates a new
	 * empty cache.
	 */
	public void clearCache(){
		if(mMemoryCache!=null){
			if(mMemoryCache.size()>0){
				Log.d("CacheUtils",
						"mMemoryCache.size() " + mMemoryCache.size());
				mMemoryCache.evictAll();
				Log.d("CacheUtils",
						"mMemoryCache.size()" + mMemoryCache.size());
			}
			mMemoryCache=null;
		}
		// The pool is made again by getThreadPool when images load after a resume.
		if(mImageThreadPool!=null){
			mImageThreadPool.shutdown();
			mImageThreadPool=null;
		}
	}
	
	public HashMap<Integer, String> getDeleteMap() {
		return deleteMap;
	}
	
	/**
	 * deleteMap is cleared on each switch, so marks from an earlier delete session don't carry
	 * over.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		deleteMap.clear();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = null;
		// Once set, the ad cell is reused as is and is not rebuilt.
		if(position==0&&loadAds&&this.adView!=null){
			itemView = adView;
		}else{
			
			String imageinfo = getItem(position);
			DraftViewHolder holder = new DraftViewHolder();
	
			// A new view is inflated on every call and convertView is ignored, so each cell gets
			// its own holder and tags.
			itemView = LayoutInflater.from(getContext()).inflate(R.layout.draft_photo_viewer, null);
			holder.photo = itemView.findViewById(R.id.draft_photo);
			holder.cb = itemView.findViewById(R.id.cb);
			holder.video = itemView.findViewById(R.id.video);
			holder.adicon = itemView.findViewById(R.id.ad_icon);
			ViewGroup.LayoutParams para = holder.photo.getLayoutParams();
			// Cells are square, with a side of RuntimeCache.getHotWidth().
			para.height = RuntimeCache.getHotWidth();
			para.width = RuntimeCache.getHotWidth();
			holder.photo.setLayoutParams(para);
			itemView.setTag(holder);
			boolean isads = false;
			String photoName = "";
			if(imageinfo.startsWith("ads::")){
				isads = true;
		        holder.cb.setVisibility(View.GONE);	
		        holder.video.setVisibility(View.GONE);	
	        	holder.photo.setTag("ads");
	        	Random r = new Random();
	        	// nextInt(2) returns 0 or 1, so the background is color[0] or color[1].
	        	holder.photo.setBackgroundColor(color[r.nextInt(2)]);
	        	holder.adicon.setVisibility(View.VISIBLE);
			}else{
				holder.cb.setVisibility(View.VISIBLE);	
				holder.video.setVisibility(View.GONE);	
				photoName = imageinfo;
				holder.adicon.setVisibility(View.INVISIBLE);
				// baseHandler finds this view through the path tag when the decoded bitmap
				// arrives.
				holder.photo.setTag(photoName);
			}
		
	        holder.photo.setOnClickListener(new PhotoClickListen(photoName, position, isads));
	        holder.cb.setOnClickListener(new CBClickListen(position));
	        holder.cb.setTag(photoName + position);
	        // The "video" suffix lets baseHandler find the icon for this photo separately from the
	        // photo view.
	        holder.video.setTag(photoName + "video");
	
			// The checkbox shows only in comment or delete mode. The branches below then pick its
			// icon.
			if (isComment || deleteMode) {
				holder.cb.setVisibility(View.VISIBLE);
			} else {
				holder.cb.setVisibility(View.GONE);
			}
	
			if (isComment ) {
				// 未选中的位置显示未勾选图标
				if (selectPosition == null || selectPosition != position) {
					holder.cb.setImageDrawable(context
							.getResources().getDrawable(R.drawable.a_49));
				}
			} else if (deleteMode) {
				holder.cb.setVisibility(View.VISIBLE);
				// a_51 marks positions already in deleteMap, and a_49 marks the rest.
				if (deleteMap.containsKey(position)) {
					holder.cb.setImageDrawable(context
							.getResources().getDrawable(R.drawable.a_51));
				} else {
					holder.cb.setImageDrawable(context
							.getResources().getDrawable(R.drawable.a_49));
				}
			} else {
				holder.cb.setVisibility(View.GONE);
			}
	
			if(!isads){
				// This is only a cache lookup. On a miss the cell stays empty until loadBitmaps
				// decodes the file and baseHandler fills it.
				Bitmap value = getBitmap(photoName);
				if(value!=null)
					holder.photo.setImageBitmap(value);
				else
					holder.photo.setImageBitmap(null);
			}
			if(isads){
				holder.cb.setVisibility(View.GONE);	
				holder.photo.setImageBitmap(null);
				// Keeping the view lets later position-0 calls reuse it. registerView ties the ad
				// to this view.
				adView = itemView;
				if(ad!=null)
					ad.registerView(adView);
			}
		}
		return itemView;
	}
	
	public void setLoadAds(boolean loadAds) {
		this.loadAds = loadAds;
	}
	
	/**
	 * Any existing ad entry at index 0 is removed first, so the list holds at most one ad this
	 * method added. The previous ad is unregistered before the new one replaces it, and isReload
	 * makes the next onScroll load bitmaps again.
	 */
	public void addAdItem(BatchNativeAd nativeAd){
		if(dataArray.size()>0&&dataArray.get(0).startsWith("ads::")){
			dataArray.remove(0);
			adView = null;
		}
		FilterItem item1 = new FilterItem();
		item1.setFilterName(nativeAd.getTitle());
		item1.setIsads(true);
		item1.setImageURL(nativeAd.getIconPath());
		String adsStr="ads::";
		// The entry has the form "ads::title::iconPath". For example, title "Sale" and icon
		// "/d/i.png" give "ads::Sale::/d/i.png".
		adsStr+=nativeAd.getTitle()+"::"+nativeAd.getIconPath();
		dataArray.add(0, adsStr);
		isReload = true;
		if(ad!=null)ad.unregisterView();
		ad = nativeAd;
		loadAds = true;
	}
	
	public void setAds(BatchNativeAd nativeAd){
		ad = nativeAd;
	}
	
	/**
	 * 获取已被选中的图片位置
	 * 
	 * @return
	 */
	public Integer getSelectPosition() {
		return selectPosition;
	}
	
	int mFirstVisibleItem;
	int mVisibleItemCount;
	
	boolean isFirstEnter = true;
	boolean isscroll = false;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is SCROLL_STATE_IDLE, so decoding waits until the grid stops moving and uses the range
		// saved by onScroll.
		if (scrollState == 0) {
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
		// 就会导致首次进入加载不了图片，所以加上isFirstEnter的判断，若首次进入则也调用一次
		if ((isFirstEnter || isReload) && visibleItemCount > 0) {
			loadBitmaps(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
			isReload = false;
		}
	}

	/**
	 * Handles results posted by loadBitmaps. what 1 carries a DataModel for a photo, and what 2
	 * carries the ad icon bitmap.
	 */
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				DataModel data = (DataModel) msg.obj;
				String imageUrl = data.url;
				// This returns null if no cell with that tag is currently in the grid, and then
				// the bitmap is dropped.
				ImageView imageView = gridView.findViewWithTag(imageUrl);
				if(imageView!=null)
				imageView.setImageBitmap(data.bm);
				// A .gif of the same name in the gif folder marks the photo as a video and shows its
				// icon.
				String path = CameraHelper.getResultGifDir()+File.separator+new File(imageUrl).getName().replace(".jpg", ".gif");
				File file = new File(path);
				ImageView icon = gridView.findViewWithTag(imageUrl+"video");
				if(file.exists()){
					if(icon!=null)
					icon.setVisibility(View.VISIBLE);
				}else{
					if(icon!=null)
					icon.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				// 加载广告图标的Bitmap
				Bitmap bm = (Bitmap) msg.obj;
				ImageView imageView = gridView.findViewWithTag("ads");
				if(imageView!=null){
					imageView.setImageBitmap(bm);
					// The black background replaces the random placeholder color once the icon is
					// shown.
					imageView.setBackgroundColor(context.getResources().getColor(R.color.black));
				}
			}
		}
		
	};

	@SuppressLint("NewApi")
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		// i runs over the visible indices reported by onScroll and indexes dataArray directly.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			final String imageUrl =dataArray.get(i);
			boolean isads = false;
			if(imageUrl.startsWith("ads::")){
				isads=true;
			}
			if(isads){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Index 2 is the icon path: "ads::Sale::/d/i.png" splits to ["ads",
						// "Sale", "/d/i.png"].
						String url = imageUrl.split("::")[2];
						// The icon path is decoded as a local file through the same cache as the
						// photos.
						Bitmap bm = getBitmapFromMemCache(url);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = bm;
						baseHandler.sendMessage(msg);
					}
				}).start();
			}else
			getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bit = getBitmapFromMemCache(imageUrl);
					DataModel data = new DataModel();
					data.bm = bit;
					data.url = imageUrl;
					Message message = new Message();
					message.what = 1;
					message.obj = data;
					baseHandler.sendMessage(message);
				}
			});
		}
		
	}

	private Bitmap getBitmapFromUrl(String imgUrl) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(imgUrl);
			InputStream is = url.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * The pool is created on first use with three threads. clearCache sets it back to null so the
	 * next call makes a new one.
	 */
	public ExecutorService getThreadPool() {

		if (mImageThreadPool == null) {

			synchronized (ExecutorService.class) {

				if (mImageThreadPool == null) {

					mImageThreadPool = Executors.newFixedThreadPool(3);

				}

			}

		}

		return mImageThreadPool;

	}
	
	/**
	 * 以RGB_565解码图片文件
	 * 
	 * @param videoPath
	 *            文件路径
	 * @return
	 */
	private Bitmap getVideoThumbnail(String videoPath) {
		// Decodes at RGB_565, two bytes per pixel. It returns null when the file can't be decoded.
		Bitmap bm = BitmapFactory.decodeFile(videoPath, opts);
		return bm;
	}
	
	/**
	 * Files are deleted, and their paths gathered, before anything leaves dataArray. Removing
	 * entries during the loop would shift later indices, so deleteMap keys would point at the
	 * wrong paths. isReload then makes the next onScroll reload the visible cells.
	 */
	public void deletePhoto() {
		if (deleteMode && deleteMap != null && deleteMap.size() > 0) {
			Iterator<Integer> it = deleteMap.keySet().iterator();
			List<String> removeList = new ArrayList<String>();
			while (it.hasNext()) {
				int key = it.next();
				String value = dataArray.get(key);
				removeList.add(value);
				MediaHelper.deleteFile(value);
			}
			for(String item:removeList){
				// Entries are removed by value, so later removals in this loop aren't affected by
				// earlier index shifts.
				if(dataArray.contains(item)){
					dataArray.remove(item);
				}
			}
			deleteMap.clear();
			isReload = true;
		}
	}
	
	public void resetPreview() {
		canPreview = true;
		isReload = true;
	}

	private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * Returns the cached bitmap or null. If clearCache has dropped the cache, it creates a new
	 * empty one with the same budget and returns null.
	 */
	public Bitmap getBitmap(String imagePath){
		Bitmap value = null;
		if(mMemoryCache!=null){
			value = mMemoryCache.get(imagePath);
		}
		else{
			mMemoryCache=new LruCache<String, Bitmap>((int)Math.round(0.125*Runtime.getRuntime().maxMemory()/1024)) {
		        @Override
		        protected int sizeOf(String key, Bitmap value) {
		        	
		        	int  bitmapSize = value.getByteCount()/1024;
		        	if(bitmapSize == 0)bitmapSize =1;
		        	
		            return bitmapSize;
		        }
		    };
		}
		return value;
	}
	
	/**
	 * On a cache miss the file is decoded and cached. Later calls for the same path, including
	 * from getView, then return it without decoding.
	 */
	public Bitmap getBitmapFromMemCache(String imagePath) {
		Bitmap value = getBitmap(imagePath);
		// 缓存中没有时从文件解码并放入缓存
		if (value == null) {
			try {
				value = getVideoThumbnail(imagePath);
				if (value != null && mMemoryCache != null) {
					mMemoryCache.put(imagePath, value);
				}
			} catch (Exception e) {
				Log.e("LoadImage", "Fail to load image:" + e.getMessage());
			}
		}
		return value;
	}
	
	class PhotoClickListen implements View.OnClickListener {

		String url;
		int position;
		boolean isads;

		PhotoClickListen(String url, int pos, boolean isads) {
			this.url = url;
			position = pos;
			this.isads=isads;
		}

		@Override
		public void onClick(View v) {
			if(isads){
				// The thread only posts back to baseHandler, so performClickAction runs on the
				// handler's thread.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// 这里面的代码在子线程中运行，所以这里不能直接处理UI线程的内容
						// 如果希望处理，可以使用handler.post(runnable)或者activity.runOnUithread(runnable);或者view.post(runnable)
						baseHandler.post(new Runnable() {							
							@Override
							public void run() {
								ad.performClickAction(); // 处理与UI线程相关的代码块

							}
						});

					}
				};
				
				new Thread(runnable).start();
				
				
			}else{
			// In delete mode a tap toggles the position in deleteMap and redraws the grid to
			// update the check icons.
			if (deleteMode) {
				if (deleteMap.containsKey(position)) {
					deleteMap.remove(position);
				} else {
					deleteMap.put(position, "true");
				}
				self.notifyDataSetChanged();
			} else {
				// Outside delete mode, isGrab picks ProcessActivity with a 1:1 ratio or
				// PhotoShareActivity for the tapped path.
				RuntimeCache.newInternalImageFolder();
				if (isGrab) {
					Intent intent = new Intent(context,
							ProcessActivity.class);
					intent.putExtra("imagePath", url);
					intent.putExtra("xRatio", 1);
					intent.putExtra("yRatio", 1);
					context
							.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							PhotoShareActivity.class);
					intent.putExtra("imagePath", url);
					intent.putExtra("isErase", false);
					intent.putExtra("fromCollection", true);
					context
							.startActivity(intent);
				}
			}
			}
			
		}

	}
	
	class CBClickListen implements View.OnClickListener {

		int position;

		CBClickListen(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// In delete mode the checkbox toggles the same deleteMap entry as a photo tap.
			if(deleteMode){
				if (deleteMap.containsKey(position)) {
					deleteMap.remove(position);
				} else {
					deleteMap.put(position, "true");
				}
				self.notifyDataSetChanged();
			}else{
	        // The grid is redrawn only when a different position was already selected. The first
	        // selection just records the position.
	        if(selectPosition!=null&&selectPosition!=position){
	        	//被选中图片的位置
	        	selectPosition = position;
	        	self.notifyDataSetChanged();
	        }else{
	        	//被选中图片的位置
	        	selectPosition = position;
	        }
			}
		}
	}
	
	/**
	 * Carries a decoded bitmap and its path from a pool task to baseHandler.
	 */
	public class DataModel{
		Bitmap bm;
		String url;
	}
	
	/**
	 * Adds url to selectList for type 1 or removes it otherwise, then hides the tapped view and
	 * shows the other one. It acts only while the tapped view is shown.
	 */
	class MyClickListen implements View.OnClickListener{

		int type;
		String url;
		View other;
		
		MyClickListen(int type,String url,View other){
			this.type = type;
			this.url = url;
			this.other = other;
		}
		
		@Override
		public void onClick(View v) {
            if(v.isShown()){
            	if(type==1){
            		selectList.add(url);
            	}else{
            		selectList.remove(url);
            	}
            	other.setVisibility(View.VISIBLE);
            	v.setVisibility(View.GONE);
            }
		}

	}

}
