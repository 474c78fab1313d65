/*
 * Fills a grid of blending-frame choices, one cell per FilterItem, using the same item layout as
 * the background grid. A cell's size comes from the grid's height. Each cell shows a small frame
 * bitmap looked up by name and a label resolved through CamUtil.getBlendingName. Position 0 is
 * always the frame0 entry and starts selected, and the selector mark follows selectedItem.
 */
package com.velneria.technologies.general.FotoCut.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BlendingGridAdapter extends ArrayAdapter<FilterItem> {
	BlendingGridAdapter self = this;

	private class ViewHolder {
		RelativeLayout container;
		ImageView imageView;
		TextView textView;
		View selectedTag;
	}

	/**
	 * Starts at 0, so the first cell is marked until setSelectedItem changes it.
	 */
	private int selectedItem = 0;

	ArrayList<FilterItem> dataArray;

	GridView gridView;

	Context context;
	private Bitmap originalBitmap;

	Handler handler;

	@SuppressLint("NewApi")
	public BlendingGridAdapter(Context context, int resource, ArrayList<FilterItem> urlList, GridView gv, Handler handler, Bitmap oBitmap) {
		super(context, resource, urlList);
		this.dataArray = urlList;
		this.gridView = gv;
		this.context = context;
		this.originalBitmap = oBitmap;
		this.handler = handler;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		FilterItem item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView.findViewById(R.id.filter_item_image);
			viewHolder.textView = convertView.findViewById(R.id.filter_item_name);
			viewHolder.selectedTag = convertView.findViewById(R.id.filter_item_selector);
			viewHolder.container = convertView.findViewById(R.id.itemGroup);

			// The image and its container both get 0.6 of the grid height, so the image fills the
			// container. Example: a 150 px grid gives 145 px cells holding a 90 px image.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(gridView.getHeight() - 5, gridView.getHeight() - 5);
			
			RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
			imageParam.width = (int) (gridView.getHeight() * 0.6);
			imageParam.height = (int) (gridView.getHeight() * 0.6);
			viewHolder.imageView.setLayoutParams(imageParam);
			
			convertView.setLayoutParams(param);
			RelativeLayout.LayoutParams cParam = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();
			
			cParam.width = (int) (gridView.getHeight() * 0.6);
			cParam.height = (int) (gridView.getHeight() * 0.6);
			viewHolder.container.setLayoutParams(cParam);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			viewHolder.imageView.setTag(item.getFilterName());
			String name;
			String blankName;
			// Position 0 uses fixed names whatever its filter name is. Other positions append the
			// filter name, so filter name "2" gives "frame2" and "smallframe2".
			if (position == 0) {
				name = "frame0";
				blankName = "smallframe0";
			} else {
				name = "frame" + item.getFilterName();
				blankName = "smallframe" + item.getFilterName();
			}
			

			// The small variant supplies the thumbnail, and the full name is used only to find the
			// label.
			Bitmap bm = GetFilterBitmap.getEffectBitmap(context, blankName, false);
			// getBlendingName returns 0 for any name other than frame0 to frame4, and getString(0)
			// throws Resources.NotFoundException. Every item after position 0 must therefore have
			// a filter name from 1 to 4.
			int id = CamUtil.getBlendingName(name);
			String text = context.getResources().getString(id);
			viewHolder.imageView.setImageBitmap(bm);
			viewHolder.textView.setText(text);
			// Cells are reused, so visibility is set in both branches to clear a mark left by an
			// earlier position.
			if (position == selectedItem) {
				viewHolder.selectedTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedTag.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

}
