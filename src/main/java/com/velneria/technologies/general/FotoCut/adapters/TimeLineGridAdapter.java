/*
 * Shows a list of AppImage bitmaps as a grid, one cell per image, reusing recycled cells. Cells at
 * positions start and end get a gray background and all others black. start defaults to 0 and end
 * to the last index, and both can be moved with the setters.
 */
package com.velneria.technologies.general.FotoCut.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.SnowCommon.common.AppImage;

import java.util.List;

public class TimeLineGridAdapter extends BaseAdapter{

	private List<AppImage> imageData;
	private LayoutInflater mInflater;
	private Context context;
	
	private int start = 0;
	private int end = 0;
	public TimeLineGridAdapter(List<AppImage> data,
			Context context) {
		this.imageData = data;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		// An empty list gives end = -1, which matches no position, so only start can be gray.
		end = imageData.size()-1;
	}

    @Override
    public int getCount() {
        return imageData != null ? imageData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return imageData != null ? imageData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setDataList(List<AppImage> result){
    	this.imageData = result;
    	// end is reset to the new last index, but start keeps its previous value.
    	end = imageData.size()-1;
    }
    
    public void setStart(int start) {
		this.start = start;
	}
    
    public void setEnd(int end) {
		this.end = end;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	if(convertView == null){
    		//根据自定义的Item布局加载布局
    		convertView = mInflater.inflate(R.layout.timeline_item,null);
    	}
    	// The background is set on every call because a recycled view keeps the color from its
    	// previous position.
    	if(position==start||position==end){
    		convertView.setBackgroundColor(context.getResources().getColor(R.color.gray));
    	}else{
    		convertView.setBackgroundColor(context.getResources().getColor(R.color.black));
    	}
    	ImageView image = convertView.findViewById(R.id.timeline_item_image);
    	// The bitmap is set on every call for the same reason, so a reused cell never shows an
    	// older image.
    	image.setImageBitmap(imageData.get(position).getBitmap());
    	
    	return convertView;
    }

}
