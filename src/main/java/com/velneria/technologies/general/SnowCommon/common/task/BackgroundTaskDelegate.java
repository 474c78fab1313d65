package com.velneria.technologies.general.SnowCommon.common.task;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Receives bitmap results from background tasks, tagged by task key.
 */
public interface BackgroundTaskDelegate {
    /**
     * called when a task finishes
     *
     * @param key    task belong
     * @param result a list of task result
     */
    public void taskDone(String key, ArrayList<Bitmap> result);

    /**
     * Key of the effect task the receiver currently wants results for.
     */
    public String getEffectTaskKey();
}
