/*
 * Shows image effects as square cells in a GridView, sized from the grid's height, each with a
 * preview image, a localized name and a marker on the selected cell. Previews come from a
 * per-effect cover looked up in Constants, or from the original bitmap when an effect has no
 * cover. GetFilterIconTask computes a filtered preview off the UI thread and then finds its cell
 * by the effect-name tag that getView puts on the image view.
 */
package com.velneria.technologies.general.SnowCommon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.R;
import com.velneria.technologies.general.SnowCommon.common.EffectItem;
import com.velneria.technologies.general.FotoCut.util.Constants;
import com.velneria.technologies.general.SnowCommon.common.util.PictureProcessor;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class EffectGridAdapter extends ArrayAdapter<EffectItem> {
	

	EffectGridAdapter self = this;
	ArrayList<EffectItem> dataArray;
	GridView gridView;

	// filter icon tasks that are still running
	private Set<GetFilterIconTask> taskCollection;

	private Bitmap originalBitmap;

	Handler handler;
	Context context;
	/**
	 * getView reads this index to place the marker, so a change shows only when the affected cells
	 * are bound again, for example after notifyDataSetChanged.
	 */
	private int selectedItem = 0;
	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@SuppressLint("NewApi")
	public EffectGridAdapter(Context context, int textViewResourceId,
			ArrayList<EffectItem> urlList, GridView gv, Handler handler,
			Bitmap oBitmap) {
		super(context, textViewResourceId, urlList);
		this.dataArray = urlList;
		this.gridView = gv;
		this.context = context;
		this.originalBitmap = oBitmap;
		this.handler = handler;
		this.taskCollection = new HashSet<EffectGridAdapter.GetFilterIconTask>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		EffectItem item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.filter_grid_item, null);
			holder = new ViewHolder();
			holder.imageView = convertView
					.findViewById(R.id.filter_item_image);
			holder.textView = convertView
					.findViewById(R.id.filter_item_name);
			holder.selectedTag =  convertView
					.findViewById(R.id.filter_item_selector);
			holder.container = convertView.findViewById(R.id.itemGroup);
			// Cells are sized from the grid's current height, so the grid must already be laid
			// out: a height of 100 gives 95 by 95 cells with a 60 by 60 inner container.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(gridView.getHeight()-5, gridView.getHeight()-5);
			convertView.setLayoutParams(params);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)holder.container.getLayoutParams();
			params1.width = (int) (gridView.getHeight()*0.6);
			params1.height =(int) (gridView.getHeight()*0.6);
			holder.container.setLayoutParams(params1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			// The effect name is both the cover lookup key and the tag GetFilterIconTask searches
			// for; a recycled cell given another name no longer matches an older task.
			holder.imageView.setTag(item.getEffectName());
			String coverName = Constants.effectCoverTypes.get(item.getEffectName());
			Bitmap bm = null;
			if(coverName != null && !coverName.equals(""))
			{
				bm = GetFilterBitmap.getEffectBitmap(context, coverName, false);
			}
			else
			{
				bm = this.originalBitmap;
			}
			
			holder.imageView.setImageBitmap(bm);
			int effectNameId = Constants.getEffectName(item.getEffectName());
			String title = context.getResources().getString(effectNameId);
			holder.textView.setText(title);
			if(position == selectedItem)
			{
				holder.selectedTag.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.selectedTag.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	@SuppressLint("NewApi")
	class GetFilterIconTask extends AsyncTask<Integer, Void, Bitmap> {

		String fileName;

		public GetFilterIconTask(String filter) {
			this.fileName = filter;
		}

		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(Integer... params) {

			// The first execute argument is the filter type applied to the original bitmap.
			int type = params[0];
			Bitmap result = PictureProcessor.getFilterBitmap(originalBitmap, type);
			
			return result;

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
			// Runs on the UI thread; if no view still carries this name, the bitmap is dropped,
			// and the task leaves taskCollection either way.
			ImageView imageView = gridView.findViewWithTag(fileName);
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}

	
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
		RelativeLayout container;
		View selectedTag;
	}
}
