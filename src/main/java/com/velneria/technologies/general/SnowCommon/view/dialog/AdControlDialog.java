/*
 * Shows a house ad's text in a styled dialog. When install is pressed, it closes the dialog and
 * sends the user to the ad's app in the store.
 */
package com.velneria.technologies.general.SnowCommon.view.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.R;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

/**
 * Small dialog beside a house ad's "more" button: the ad's description and an install button that
 * opens the app's store page.
 */
public class AdControlDialog extends Dialog implements View.OnClickListener {
	private final AdsObj item;

	public AdControlDialog(Context context, AdsObj item) {
		super(context, R.style.AdDialog);
		this.item = item;
		setContentView(R.layout.ad_dialog_layout);
		TextView text = findViewById(R.id.ad_view);
		// Falls back to the ad's name when the ad has no description.
		text.setText(item.getDescription() != null ? item.getDescription() : item.getName());
		findViewById(R.id.ad_install).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		String appPackageName = item.getPackageName();
		try {
			// Tries the store app's market link first. NEW_TASK lets the start work from a context
			// that is not an Activity.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException anfe) {
			// When no app handles market links, the same store page opens as a web link.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
