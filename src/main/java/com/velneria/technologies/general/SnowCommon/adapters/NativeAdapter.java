/*
 * Backs a ListView that starts with one filter item and can have Appnext ads appended as further
 * FilterItems. getView sizes each row from pWidth and pHeight and shows a drawable resource for
 * plain items. For ad items it downloads the image on a new thread and passes the bitmap to
 * homeHandler, which finds the row's icon by its position tag. Each row's button gets a MyClick,
 * which reports an ad click through the stored Appnext API or opens the item's action URL.
 */
package com.velneria.technologies.general.SnowCommon.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.velneria.technologies.general.SnowCommon.R;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NativeAdapter extends BaseAdapter {
	private Context context;
	private int pWidth;
	public int getpWidth() {
		return pWidth;
	}

	public void setpWidth(int pWidth) {
		this.pWidth = pWidth;
	}

	private int pHeight;
	public int getpHeight() {
		return pHeight;
	}

	public void setpHeight(int pHeight) {
		this.pHeight = pHeight;
	}

	Handler mainHandler;
	private int selectedItem = 0;

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	private List<FilterItem> items;

	private LayoutInflater mInflater;

	ListView lv;

	/**
	 * The list always begins with the given item, so getCount is at least one.
	 */
	public NativeAdapter(Context context, ListView lv, FilterItem item) {
		this.lv = lv;
		this.context = context;
		this.mainHandler = new Handler(context.getMainLooper());
		this.items = new ArrayList<FilterItem>();
		items.add(item);
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return items != null ? items.get(position) : null;
	}
	
	AppnextAd ad;
	AppnextAPI api;
	/**
	 * Only the latest ad and API are kept: after two ads are added, a click on either ad row
	 * reports the second ad.
	 */
	public void addItem(AppnextAd ad,AppnextAPI api)
	{
		FilterItem item = new FilterItem();
		
		item.setFilterName(ad.getAdTitle());
		item.setIsads(true);
		item.setImageURL(ad.getImageURL());
		item.setDescription(ad.getAdDescription());
		
		items.add(item);
		this.api = api;
		this.ad = ad;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.native_mopub_ad, null);
			// The row height is half of pHeight, set only when the row is first inflated.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(pWidth, (int)(pHeight*0.5));
			convertView.setLayoutParams(params);
			
			
		}
		final FilterItem obj = items.get(position);
		ImageView icon = convertView.findViewById(R.id.native_ad_icon_image);
		// The row's position tags its icon, so a downloaded image finds its own row, or none
		// once the row has been reused for another position.
		icon.setTag(Integer.valueOf(position));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)icon.getLayoutParams();
		// The icon side is 30 percent of pHeight minus 10: with pHeight 400 that is 110, and the
		// title bar takes the same height.
		params.width = (int)(pHeight*0.3-10);
		params.height = params.width;
		icon.setLayoutParams(params);
		View titleLayout = convertView.findViewById(R.id.title_lay);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)titleLayout.getLayoutParams();
		params2.height = params.width;
		titleLayout.setLayoutParams(params2);
		TextView title = convertView.findViewById(R.id.native_ad_title);
		Button action = convertView.findViewById(R.id.native_ad_text);
		TextView des = convertView.findViewById(R.id.des_ad_text);
		title.setText(obj.getFilterName());
		des.setText(obj.getDescription());
		if(!obj.isIsads())
		{
			icon.setImageDrawable(context.getResources().getDrawable(obj.getPicture()));
		}
		else
		{
			// ad image is downloaded off the UI thread and delivered through homeHandler
			final int row = position;
			icon.setImageBitmap(null);
			// A new thread starts on every bind of an ad row, so scrolling a row back into view
			// downloads its image again.
			new Thread(new Runnable(){

				@Override
				public void run() {
					Bitmap bm = getBitmapFromUrl(obj.getImageURL());
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = row;
					msg.obj = bm;
					homeHandler.sendMessage(msg);
				}

			}).start();
		}
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)icon.getLayoutParams();
		// Replaces only the width set above: on a 1080-wide screen the icon becomes 756 wide while
		// its height stays at the earlier value.
		params1.width = (int)(RuntimeCache.getScreenW()*0.7);
		icon.setLayoutParams(params1);
		action.setOnClickListener(new MyClick(position));
		action.setOnTouchListener(new ButtonHighlighterOnTouchListener(action));
		return convertView;
	}


	/**
	 * The no-argument Handler uses the looper of the thread that constructs the adapter. Messages
	 * with what 1 carry the row in arg1 and the bitmap, possibly null, in obj.
	 */
	private Handler homeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				Bitmap bm = (Bitmap)msg.obj;
				ImageView ij =  lv.findViewWithTag(Integer.valueOf(msg.arg1));
				if(ij != null)
					ij.setImageBitmap(bm);
			}

		}
	};

	/**
	 * Blocking download; returns null on a bad URL, a read failure or undecodable data, and
	 * handleMessage then sets that null, clearing the icon.
	 */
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
	Runnable r = new Runnable()
	{

		@Override
		public void run() {
			// Reports a click on the last ad passed to addItem; api and ad are null until addItem
			// runs.
			api.adClicked(ad);

		}
		
	};
	public class MyClick implements View.OnClickListener
	{
		int position=0;
		/**
		 * Captures the row position at bind time; onClick reads whatever list entry is at that
		 * index when tapped.
		 */
		public MyClick(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			final FilterItem obj = items.get(position);
			if(obj.isIsads())
			{
				api.adClicked(ad);
			}
			else
			{
				// Plain items open their action URL with a generic view intent.
				String actionurl = obj.getActionurl();
				Uri uri = Uri.parse(actionurl);   
				Intent it = new Intent(Intent.ACTION_VIEW, uri);   
				context.startActivity(it); 
			}

		}
		
	}
}
