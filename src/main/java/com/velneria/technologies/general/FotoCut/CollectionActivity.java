/*
 * Shows the photos of one app folder in a grid, newest first, with a select mode for deleting them
 * and a single native ad slot. The hosting pager sets isGrab before the view exists. onCreateView
 * then posts a delayed initData on baseHandler, which lists the grab or result folder recursively
 * and builds a fresh CollectionPhotoAdapter. The same handler receives the ad load result and
 * passes the first ad to the adapter. The delete button's label both shows and stores whether
 * select mode is on, and doDelete and finishDelete both read it.
 */
package com.velneria.technologies.general.FotoCut;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.android.BatchNativeAd;
import com.velneria.technologies.general.FotoCut.adapters.CollectionPhotoAdapter;
import com.velneria.technologies.general.FotoCut.util.BatchAdUtil;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionActivity extends Fragment implements View.OnClickListener {

	GridView list;
	CollectionPhotoAdapter photoAdapter;
	
	TextView delete;
	ImageView trash;
	boolean isComment;
	View rootView;
	
	CollectionActivity self = this;
	boolean isGrab = false;
	
	/**
	 * Message 11 carries the ad list from BatchAdUtil, and any other message reloads the folder.
	 * Ads are dropped when the app reports ads removed or when the list is null or empty.
	 */
	private Handler baseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// 11: native ad load result
			if(msg.what == 11)
			{
				if(!SnapCommonApplication.instance.isRemoveAds())
				{
					@SuppressWarnings("unchecked")
					List<BatchNativeAd> result = (List<BatchNativeAd>)msg.obj;
					
					if(result != null && result.size() > 0)
						addAds(result.get(0));
				}
			}
			else
				initData();
		}
	};
	
	protected void addAds(BatchNativeAd ad){
		photoAdapter.addAdItem(ad);
		photoAdapter.notifyDataSetChanged();
	}
	
	String valuelist[];
	
	List<String> files = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment restored by its pager keeps the folder it was made for.
		if(savedInstanceState != null)
			isGrab = savedInstanceState.getBoolean("grab");
		rootView = inflater.inflate(R.layout.activity_back_up, container, false);
		list = rootView.findViewById(R.id.backup_ist);
		
		trash = rootView.findViewById(R.id.trash);
		// When the activity is opened with the comment extra, the select button is hidden, so
		// delete mode can't be entered; the flag is also handed to the adapter.
		isComment = getActivity().getIntent().getBooleanExtra("comment", false);
		delete = rootView.findViewById(R.id.delete);
		delete.setText(getString(R.string.select));
		if(isComment)
		{
			delete.setVisibility(View.GONE);
		}
		
		trash.setOnClickListener(this);
		delete.setOnClickListener(this);
		delete.setOnTouchListener(new ButtonHighlighterOnTouchListener(delete, self.getActivity()));
		// The runnable runs on this handler's thread: it waits two seconds, then fills the grid.
		baseHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				initData();
			}
		});
		
		initAds();
		return rootView;
	}
	/**
	 * The flag is static, so the native ad is requested at most once in the process; fragments
	 * created after that make no request of their own.
	 */
	static String nativeAdLoaded = "false";
	private void initAds() {
		synchronized(nativeAdLoaded){
			if(!nativeAdLoaded.equalsIgnoreCase("true")){
				BatchAdUtil  batchUtil = new BatchAdUtil();
				batchUtil.loadSingleNativeAd(baseHandler);
				nativeAdLoaded = "true";
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(photoAdapter != null){
			photoAdapter.resetPreview();
		}
	}
	
	/**
	 * For example, if the label shows select, delete mode turns on and the label becomes cancel. A
	 * second tap restores select and turns the mode off.
	 */
	protected void doDelete() {
		boolean isDelete = false;
		if(delete.getText().toString().equalsIgnoreCase(getString(R.string.select)))
		{
			isDelete = true;
			delete.setText(getString(R.string.cancel));
		}
		else
		{
			delete.setText(getString(R.string.select));
		}
		photoAdapter.setDeleteMode(isDelete);
		photoAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Walks the tree depth first and appends each regular file to myfile. A path that doesn't
	 * exist adds nothing and only prints a message.
	 */
	public void listDirectory(File path,List<File> myfile){ 
        if(!path.exists()){ 
            System.out.println ("file does not exists!"); 
        } else if(path.isFile()){
        	myfile.add(path);
        }else{ 
            File[] files = path.listFiles(); 
            for(int i = 0;i<files.length;i++){ 
            	listDirectory(files[i],myfile);
            } 
        } 
    }
	
	private void initData(){
		
		String path = "";
		if(isGrab)
			path = CameraHelper.getInternalGrabFolderPath()	;
		else
			path = CameraHelper.getInternalResultFolderPath();
		
			File f = new File(path);
			List<File> myfile = new ArrayList<File>();
			
			// files is cleared before the refill, so a reload replaces the list instead of
			// appending to it.
			listDirectory(f, myfile);
			files.clear();
			if(myfile != null && myfile.size() > 0){
				// newest first
				Collections.sort(myfile, new Comparator<File>() {

					@Override
					public int compare(File lhs, File rhs) {
						// Timestamps are compared as decimal strings with rhs first, so among
						// values of equal length the larger, more recent time sorts ahead.
						return String.valueOf(rhs.lastModified()).compareTo(String.valueOf(lhs.lastModified()));
					}
				});
			for (File file : myfile) {
				files.add(file.getPath());
			}
		}
		
		// Each load builds a new adapter over the shared files list, so delete mode and any ad
		// item held by the previous adapter are not carried over.
		photoAdapter = null;
		photoAdapter = new CollectionPhotoAdapter(self.getActivity(),0,files,list,isComment,isGrab);
		list.setAdapter(photoAdapter);
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == delete)
		{
			doDelete();
		}
		else if(v == trash)
		{
			finishDelete();
		}
	}

	private void finishDelete() {
		// Deletes only while the button shows "cancel", which means delete mode is on. doDelete
		// toggles the label, and that label is the only record of the mode.
		if(!delete.getText().toString().equalsIgnoreCase(getString(R.string.select)))
		{
			photoAdapter.deletePhoto();
			photoAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putBoolean("grab", isGrab);
	}

	@Override
	public void onStop(){
		// photoAdapter is set only by initData, which runs two seconds after the view is created,
		// so a stop before then has no adapter to clear.
		if(photoAdapter != null)
			photoAdapter.clearCache();
		super.onStop();
	}
	
	public boolean isGrab() {
		return isGrab;
	}
	/**
	 * Must be called before the view is created, because onCreateView and initData read the flag;
	 * a saved state overrides it in onCreateView.
	 */
	public void setGrab(boolean isGrab) {
		this.isGrab = isGrab;
	}
}
