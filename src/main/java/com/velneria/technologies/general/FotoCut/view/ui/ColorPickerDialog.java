/*
 * Shows the colours from BaseColor.getBaseColorList as a grid of swatches. Each list entry is a
 * colour resource id, and colorAt resolves it to a colour value both for painting a swatch and for
 * reporting. A tap reports that value to the listener as BACKGROUND and then dismisses; the cancel
 * button dismisses without reporting.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.SnowCommon.common.BaseColor;

import java.util.List;

/**
 * A grid of the base colours; tapping one tells the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements AdapterView.OnItemClickListener {
	private final OnColorChangedListener listener;
	private final List<Integer> colors = BaseColor.getBaseColorList();

	public ColorPickerDialog(Context context, String title, OnColorChangedListener listener) {
		super(context);
		this.listener = listener;
		setTitle(title);
		setContentView(R.layout.dialog_color_picker);
		GridView grid = findViewById(R.id.colorview);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return colors.size();
			}

			@Override
			public Object getItem(int position) {
				return colors.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled swatches are reused, and their size and colour are set again each time.
				View swatch = convertView != null ? convertView : new View(getContext());
				// 40 dp in pixels, e.g. 80 px at density 2.
				int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
				swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
				swatch.setBackgroundColor(colorAt(position));
				return swatch;
			}
		});
		grid.setOnItemClickListener(this);
		findViewById(R.id.color_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private int colorAt(int position) {
		return getContext().getResources().getColor(colors.get(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is called before dismiss, with this dialog as the source.
		listener.colorChanged(this, ColorChooserType.BACKGROUND, colorAt(position));
		dismiss();
	}
}
