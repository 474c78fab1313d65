/*
 * Builds a centered busy dialog whose only content is a text label from an inflated layout. Both
 * constructors do the same setup, and the second also fills the label before the view is attached.
 * setProcessingText can change the label afterwards. Touches outside the window do not close it.
 */
package com.velneria.technologies.general.SnowCommon.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.R;

public class ProcessingDialog extends Dialog{
	
	private Context dContext;
	private LayoutInflater inflater;
	
	private TextView loadText;
	private WindowManager.LayoutParams lp;

	public ProcessingDialog(Context context) {
		super(context,R.style.ProcessDialog);
		dContext = context;
		inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.processing_dialog, null);
		loadText = dialogView.findViewById(R.id.process_text);
		setContentView(dialogView);
		
		setCanceledOnTouchOutside(false);
		
		// Gravity, dim amount and alpha take effect together once the edited attributes are handed
		// back to setAttributes below.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount =0f;// 去背景遮盖
		lp.alpha = 1f;
		
		getWindow().setAttributes(lp);
		
	}
	
	/**
	 * Does the same setup as the one-argument constructor, but shows message as the first label
	 * text.
	 */
	public ProcessingDialog(Context context,String message) {
		super(context,R.style.ProcessDialog);
		dContext = context;
		inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.processing_dialog, null);
		loadText = dialogView.findViewById(R.id.process_text);
		loadText.setText(message);
		setContentView(dialogView);
		
		setCanceledOnTouchOutside(false);
		
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount =0f;// 去背景遮盖
		lp.alpha = 1f;
		
		getWindow().setAttributes(lp);
		
	}
	
	/**
	 * Can be called any time after construction, because both constructors bind loadText.
	 */
	public void setProcessingText(String text) {
		loadText.setText(text);
	}
}
