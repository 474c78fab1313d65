/*
 * Groups four public ImageView references so a draft list row can be bound without repeated view
 * lookups.
 */
package com.velneria.technologies.general.SnowCommon.client.model;

import android.widget.ImageView;

public class DraftViewHolder {

    public ImageView photo;
    public ImageView video;
    public ImageView cb;
    public ImageView adicon;
}
