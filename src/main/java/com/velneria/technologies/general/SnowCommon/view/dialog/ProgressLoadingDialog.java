/*
 * Shows a progress bar with a "current/max" counter and a cancel button. Callers size the bar with
 * initView, then report each step through setProgress. Both methods touch views that are only
 * looked up in onCreate, so they must run after the dialog is created. A cancel click goes to the
 * registered delegate, and the dialog does not close itself.
 */
package com.velneria.technologies.general.SnowCommon.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.R;

public class ProgressLoadingDialog extends Dialog implements View.OnClickListener{

    private TextView progressText;
    private View cancelBtn;
    private ProgressBar progressBar;
    private int maxProgress;
    private ProgressLoadingDelegate delegate;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.MyDialogStyleCenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        
        progressText = findViewById(R.id.progress_text);
        cancelBtn = findViewById(R.id.progress_cancel);
        progressBar = findViewById(R.id.progress_bar);
        
        cancelBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    /**
     * init dialog with max value
     * @param max
     */
    public void initView(int max){
    	// Resets the bar to zero and stores max for later labels; for max 10 the text reads 0/10.
    	progressBar.setMax(max);
    	progressBar.setProgress(0);
    	maxProgress = max;
    	progressText.setText("0/" + max);
    }
    
    public void setProgress(int progress){
    	progressBar.setProgress(progress);
    	// After initView(10), setProgress(3) shows 3/10. Before any initView, maxProgress is 0, so
    	// the label reads 3/0.
    	progressText.setText(progress + "/" + maxProgress);
    }
    
	@Override
	public void onClick(View v) {
		// The cancel button is the only view with this listener. With no delegate set, a click
		// does nothing.
		if(delegate != null){
			delegate.cancelTask();
		}
	}

	public ProgressLoadingDelegate getDelegate() {
		return delegate;
	}


	public void setDelegate(ProgressLoadingDelegate delegate) {
		this.delegate = delegate;
	}





	public static interface ProgressLoadingDelegate {

		void cancelTask();

	}
	

}
