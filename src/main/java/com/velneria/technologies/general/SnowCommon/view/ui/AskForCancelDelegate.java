/*
 * Callback contract with a no-cancel action and a way to supply an Activity.
 */
package com.velneria.technologies.general.SnowCommon.view.ui;

import android.app.Activity;

public interface AskForCancelDelegate {

    public void doNoCancelJob();
    
    public Activity getActivity();
}
