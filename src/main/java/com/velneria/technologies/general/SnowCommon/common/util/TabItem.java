/*
 * One tab in a tab strip. It inflates a layout holding a name label and an underline icon, and
 * reports its index to a delegate when clicked. Call getView before setOnClickListener or
 * setNameColor, because those use the inflated views. A delegate must be set before any click
 * arrives.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.R;

public class TabItem implements View.OnClickListener {
	String tabName;
	int index;
	TextView name;
	ImageView divider;
	TabItem self = this;
	private TabItemDelegate delegate;

	public interface TabItemDelegate {
		public void setCurrentTab(int index);
	}

	private LinearLayout convertView;
	private Context context;

	public TabItem(String name, Context context, int index) {
		tabName = name;
		this.context = context;
		this.index = index;
	}

	public View getView() {
		// The layout is inflated once and reused, while the tab name is applied again on every
		// call.
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_item, null);

			name = convertView.findViewById(R.id.name);
			divider = convertView.findViewById(R.id.icon);

		}
		name.setText(tabName);
		return convertView;
	}

	public void setOnClickListener() {
		convertView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		delegate.setCurrentTab(index);
	}

	/**
	 * visibility is a View visibility constant and is applied to the underline icon.
	 */
	public void setNameColor(int color, int visibility) {
		name.setTextColor(color);
		divider.setVisibility(visibility);
	}

	public TabItemDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(TabItemDelegate delegate) {
		this.delegate = delegate;
	}

}
