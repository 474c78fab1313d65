/*
 * Feeds a GridView of promoted apps in one of two cell styles, a compact top style or a hot style
 * with a description and an ad badge, sized from a cell width and height the caller sets. getView
 * binds each AdsObj and loads its icon through Picasso when it has a URL. It hands featured items
 * and items wrapping a real ad object back to the owning HomeActivity. The icon and the more
 * button both carry the cell position as their tag. onClick reads that tag to find the item, then
 * opens a control dialog, reports the ad click to the activity, or opens the app's store page.
 */
package com.velneria.technologies.general.SnowCommon.adapters;

import android.content.ActivityNotFoundException;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.HomeActivity;
import com.velneria.technologies.general.SnowCommon.R;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.PicassoTrustAll;
import com.velneria.technologies.general.SnowCommon.view.dialog.AdControlDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AdsAdapter extends BaseAdapter  implements View.OnClickListener{
	private Context context;
	private List<AdsObj> adsObjList;
	private LayoutInflater mInflater;
	/**
	 * Cell width in pixels, zero until setpWidth runs; new cells take their size from this and
	 * pHeight, so both should be set before the grid first asks for views.
	 */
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

	HomeActivity hc;
	GridView adGrid;
	/*
	 * 0 : top ad ;
	 * 1 : hot ad;
	 */
	private int type = 0;
	Handler mainHandler;
	public AdsAdapter(HomeActivity hc,GridView adGridView,int type,List<AdsObj> items)
	{
		this.hc = hc;
		this.adGrid = adGridView;
		this.context =  hc;
		// Zero picks the top layout; any other value picks the hot layout.
		this.type = type;
		this.mainHandler = new Handler(context.getMainLooper());
		this.adsObjList = items;
		mInflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		
		return adsObjList != null?adsObjList.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		return adsObjList != null?adsObjList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	public class ViewHolder {
		ImageView appIcon;
		ImageView adbackground;
		TextView appName;
		TextView appDesc;
		Button moreBtn;
		View adicon; 

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		// Views are built only for new cells; a recycled convertView brings its holder in its tag
		// and keeps the size it got when first built.
		if (convertView == null) {

			holder = new ViewHolder();
			
			if(type == 0)
			{
				// The top layout has no description or badge view, so appDesc and adicon stay null
				// in these holders; the null check on appDesc below depends on that.
				convertView = mInflater.inflate(R.layout.ad_top_layout, null);
				holder.appIcon = convertView.findViewById(R.id.ad_top_icon);
				holder.appName = convertView.findViewById(R.id.ad_top_name);
				holder.moreBtn = convertView.findViewById(R.id.ad_top_more);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.ad_hot_layout, null);
				holder.appIcon = convertView.findViewById(R.id.ad_hot_icon);
				holder.appName = convertView.findViewById(R.id.ad_hot_name);
				holder.moreBtn = convertView.findViewById(R.id.ad_hot_more);
				holder.appDesc = convertView.findViewById(R.id.ad_hot_desc);
				holder.adicon =convertView.findViewById(R.id.ad_icon);
				
			}
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(pWidth,pHeight);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
			
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		final AdsObj item = adsObjList.get(position);
		int size;
		if(type==0)
		{
			
			// The icon side is the smaller of the cell width and half the cell height: with pWidth
			// 200 and pHeight 300, half the height is 150, so the icon is 150 by 150. The cast
			// assumes the icon sits in a LinearLayout in this layout.
			int width = (int)(pWidth>pHeight*0.5?pHeight*0.5:pWidth);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.appIcon.getLayoutParams();
			size = width;
			params.width =width;
			params.height = width;
			holder.appIcon.setLayoutParams(params);
		}
		else
		{
			int width = (int)(pWidth>pHeight*0.5?pHeight*0.5:pWidth);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.appIcon.getLayoutParams();
			size =width;
			params.width = width;
			params.height = width;
			holder.appIcon.setLayoutParams(params);
			if(item.isAppNextAds())
			{
				holder.adicon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.adicon.setVisibility(View.INVISIBLE);
			}
			
		}
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.appName.getLayoutParams();
		// Equal side margins center the name under the icon: with pWidth 200 and an icon of 150,
		// each margin is 25.
		params.leftMargin = (int)((pWidth-size)*0.5);
		params.rightMargin = (int)((pWidth-size)*0.5);
		holder.appName.setLayoutParams(params);
		// onClick reads these position tags back to find the item, so they are set on every bind,
		// recycled cells included.
		holder.moreBtn.setTag(Integer.valueOf(position));
		holder.appIcon.setTag(Integer.valueOf(position));
		holder.appName.setText(item.getName());
		if(holder.appDesc != null)
		{
			if(item.getDescription() != null)
			{
				holder.appDesc.setText(item.getDescription());
			}
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)holder.appDesc.getLayoutParams();
			params1.leftMargin = (int)((pWidth-size)*0.5);
			params1.rightMargin = (int)((pWidth-size)*0.5);
			holder.appDesc.setLayoutParams(params1);
		}
		holder.appIcon.setOnClickListener(this);;
		holder.moreBtn.setOnClickListener(this);
		
		
		// A non-empty URL wins over a bitmap held in the item; Picasso shows the small_ads
		// drawable if the load fails.
		if(item.getIconUrl() != null && !item.getIconUrl().equals(""))
		{
			Uri imageUri = Uri.parse(item.getIconUrl());
			PicassoTrustAll.getInstance(context)
				.load(imageUri)
				.error(R.drawable.small_ads)
				.into(holder.appIcon);
			
		}
		else if(item.getIconImage() != null)
		{
			holder.appIcon.setImageBitmap(item.getIconImage());
		}
		// Every bind of a featured item asks the activity to set the background again, including
		// when the cell scrolls back into view.
		if(item.isFeature())
		{
			hc.setBackGround(item.getImageUrl());
		}
		if(item.getRealAdObj() != null)
		{
			
				hc.registerView(item, convertView);
		}
		
		return convertView;
	}

	private Handler homeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Blocking download and decode; returns null when the URL is malformed, the read fails or the
	 * data cannot be decoded, and Android forbids such network reads on the main thread.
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

		}

	};
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		AdsObj item = (AdsObj)getItem(position);
		// Only the more button is a Button; the icon is an ImageView, so icon taps take the else
		// branch.
		if(v instanceof Button)
		{
			
			// position the dialog relative to the clicked button, offset from the screen center
			int centerX = (int) (RuntimeCache.getScreenW() * 0.5);
			int centerY = (int) (RuntimeCache.getScreenH() * 0.5);
			AdControlDialog acd = new AdControlDialog(context,item);
			Window win = acd.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// With a 1080-wide screen, centerX is 540; a 60-pixel button at x 900 gives 900 + 90 -
			// 540 = 450.
			lp.x = (int) (location[0]+v.getWidth()*1.5 - centerX);
			lp.y = (int) (location[1]+v.getHeight()*1.5 - centerY);
			win.setAttributes(lp);
			acd.setCanceledOnTouchOutside(true);
			acd.show();
		}
		else
		{
			if(item.isAppNextAds() )
			{
				hc.adsClick(item);
			}
			else 
			{
				String appPackageName = item.getPackageName();
				try {
				        // The market scheme needs an installed app that handles it; without one,
				        // ActivityNotFoundException falls back to the web store page.
				        context.startActivity(new Intent(Intent.ACTION_VIEW,
				            Uri.parse("market://details?id=" + appPackageName)));
				    } catch (ActivityNotFoundException anfe) {
				        context.startActivity(new Intent(Intent.ACTION_VIEW,
				            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			    }
			}

		}
	}
}
