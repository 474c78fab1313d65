/*
 * Fills a grid of background thumbnails, one cell per BackGroundItem. A cell's size comes from the
 * grid's height on first inflation, and the cell is reused through a ViewHolder tag. Its image is
 * loaded by name through GetFilterBitmap, with the name built from the adapter's type and the
 * item's index. setSelectedItem sets the selected position, and getView shows the selector view
 * only on that position when cells are next drawn.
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
import com.velneria.technologies.general.FotoCut.util.ProcessUtil;
import com.velneria.technologies.general.SnowCommon.effect.GetFilterBitmap;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class BackgroundGridAdapter extends ArrayAdapter<BackGroundItem> {
	BackgroundGridAdapter self = this;

	private class ViewHolder {
		RelativeLayout container;
		ImageView imageView;
		TextView textView;
		View selectedTag;
	}

	/**
	 * -1 matches no position, so no cell shows the selector until one is chosen.
	 */
	private int selectedItem = -1;

	ArrayList<BackGroundItem> dataArray;

	GridView gridView;

	Context context;
	private Bitmap originalBitmap;

	Handler handler;

	/**
	 * Compared with ProcessUtil.CARTOON and ProcessUtil.SOURCE to choose the thumbnail name
	 * prefix.
	 */
	int type;

	@SuppressLint("NewApi")
	public BackgroundGridAdapter(Context context, int resource, ArrayList<BackGroundItem> urlList, GridView gv, Handler handler, Bitmap oBitmap, int type) {
		super(context, resource, urlList);
		this.dataArray = urlList;
		this.gridView = gv;
		this.context = context;
		// The placeholder comes from the smallframe0 effect image rather than from the bitmap
		// passed in.
		this.originalBitmap = GetFilterBitmap.getEffectBitmap(context, "smallframe0", false);
		this.handler = handler;
		this.type = type;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Does not refresh the grid, so the caller must notify the adapter for the selector to move.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		BackGroundItem item = getItem(position);

		if (convertView == null) {
			// Inflating with a null root drops the XML layout params of the item root, so they are
			// set explicitly below.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView.findViewById(R.id.filter_item_image);
			viewHolder.textView = convertView.findViewById(R.id.filter_item_name);
			viewHolder.selectedTag = convertView.findViewById(R.id.filter_item_selector);
			viewHolder.container = convertView.findViewById(R.id.itemGroup);

			// Cells are square and 5 px less than the grid height, so the grid must already be
			// laid out. Example: a 200 px grid gives 195 px cells and a 120 px inner container
			// (0.6 × 200).
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(gridView.getHeight() - 5, gridView.getHeight() - 5);

			convertView.setLayoutParams(param);
			RelativeLayout.LayoutParams cParam = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();

			cParam.width = (int) (gridView.getHeight() * 0.6);
			cParam.height = (int) (gridView.getHeight() * 0.6);
			viewHolder.container.setLayoutParams(cParam);

			// Sizes are fixed at first inflation, so reused cells keep them even if the grid's
			// height changes later.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			viewHolder.imageView.setTag(item.getName());

			// This placeholder is replaced at once by the named bitmap loaded below.
			viewHolder.imageView.setImageBitmap(originalBitmap);

			String name;
			// CARTOON items use the "c" prefix and SOURCE items use "s". In any other type,
			// position 0 is the collection entry and the rest use "b" plus the item index.
			if (type == ProcessUtil.CARTOON)
				name = "c" + item.getIndex();
			else if (type == ProcessUtil.SOURCE)
				name = "s" + item.getIndex();
			else if (position == 0)
				name = "collection";
			else
				name = "b" + item.getIndex();
			// Example: a cartoon item with index 3 loads "c3", and in a type that is neither
			// cartoon nor source, index 3 at a later position loads "b3".
			Bitmap bm = GetFilterBitmap.getEffectBitmap(context, name, false);
			viewHolder.imageView.setImageBitmap(bm);
			viewHolder.textView.setText(item.getName());
			if (position == selectedItem) {
				viewHolder.selectedTag.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectedTag.setVisibility(View.INVISIBLE);
			}
		} else {
			// A null item clears only the image, so a reused view keeps its earlier text and
			// selector state.
			viewHolder.imageView.setImageBitmap(null);
		}

		return convertView;
	}
}
