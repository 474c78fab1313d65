/*
 * Shows a finished image on a share screen and turns message codes from its page into share, back
 * and home actions. PhotoSharePage builds the views and is handed shareHandler, which dispatches
 * the codes it receives to methods here. Before sharing or closing, saveImage writes the page's
 * shown bitmap into the internal result folder at most once, which sets resultPath. share then
 * copies that file, or the collection file, into the external cache and offers it through a
 * chooser that also has a save-to-gallery entry. sendGifToWeixin sends a GIF path as an emoji
 * message through the WeChat SDK.
 */
package com.velneria.technologies.general.FotoCut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.FotoCut.photo.PhotoSharePage;
import com.velneria.technologies.general.SnowCommon.SaveToGalleryActivity;
import com.velneria.technologies.general.SnowCommon.common.task.GifMakerTaskDelegate;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.FileUtil;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoShareActivity extends FragmentActivity implements GifMakerTaskDelegate {
	static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static int TYPE_PHOTO = 0;
	public static int TYPE_GIF = 1;
	public static int TYPE_VIDEO = 2;

	private IWXAPI api;
	// ================== class properties ===================
	private PhotoSharePage sharePage;
	/**
	 * Bound to the looper of the thread that constructs the activity. Codes map as 12 back, 46
	 * share, 45 re-edit and 27 home, and any other code is ignored.
	 */
	private Handler shareHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 12:
				goBack();
				break;

			case 46:
				share();
				break;

			case 45:
				reEdit();
				break;

			case 27:
				goHome();
				break;

			default:
				break;
			}
		};
	};

	// ================== properties from intent =====================
	private String imagePath;

	/**
	 * Null until saveImage runs for an image that is not from the collection, and it then stays
	 * set for the life of the activity.
	 */
	public String resultPath;

	String curTaskKey;

	PhotoShareActivity self = this;

	private boolean isErase = false;

	/**
	 * Read from the "fromCollection" extra. When true the image at imagePath is already stored, so
	 * saveImage writes nothing and share sends imagePath directly.
	 */
	private boolean fromResult = false;

	// ====================================================================
	// ============================ Life Cycle ============================
	// ====================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras is used without a null check, so the launching intent must carry extras, with
		// imagePath among them.
		Bundle bundle = getIntent().getExtras();
		imagePath = bundle.getString("imagePath");
		isErase = bundle.getBoolean("isErase", false);
		fromResult = bundle.getBoolean("fromCollection", false);

		// init page
		sharePage = new PhotoSharePage(this, this, shareHandler, imagePath, isErase);
		// initView must run before getViewContent supplies the content view, and initData runs
		// only after that view is attached.
		sharePage.initView(fromResult);
		setContentView(sharePage.getViewContent());
		sharePage.initData(fromResult);
	}

	boolean isInitial = true;

	@Override
	public void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
		// relayoutView runs whenever isInitial is true and the window gains focus, by which time
		// the views have been measured.
		if (isInitial && focus) {
			sharePage.relayoutView(fromResult);
		}
	}

	public void changeToGifAnimation(String gifPath) {
		sharePage.changeToGifAnimation(gifPath);
	}

	/**
	 * Writes shownResult at most once. It is skipped when resultPath is already set or the image
	 * came from the collection. A failed write still leaves resultPath set, so it is not retried.
	 */
	public void saveImage() {

		// save the result image once into the internal result folder
		if (resultPath == null && !fromResult) {
			// Each call gets a unique name from the millisecond clock, inside the folder given by
			// CameraHelper.
			resultPath = CameraHelper.getInternalResultFolderPath() + File.separator + "IMG_RESULT_" + System.currentTimeMillis() + ".jpg";
			FileOutputStream output_result;
			try {
				output_result = new FileOutputStream(resultPath);
				int quality = 90;
				sharePage.shownResult.compress(Bitmap.CompressFormat.PNG, quality, output_result);
				output_result.flush();
				output_result.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	// ==========================================================================
	// ======================== Implement the UI interface ========================
	// ==========================================================================
	protected void share() {
		// Must run first so that resultPath is set. A picture opened from the collection is saved
		// already, so its own file is shared.
		saveImage();
		Context context = getBaseContext();
		File file ;
		long sourceLength ;
		Intent share = new Intent(Intent.ACTION_SEND);

		share.setType("image/*");
		// Collection images are shared from imagePath, and all others from the file saveImage just
		// wrote.
		file = new File(fromResult ? imagePath : resultPath);
		sourceLength = file.length();
		// When the file is missing, only a console line is printed and no chooser opens.
		if (!file.exists()) { 
			System.out.println("The file doesn't exist."); 
		} else {
			// The shared copy sits in the external cache under the source's file name, so sharing
			// the same file again reuses the copy.
			File privateStoreDir = new File(context.getExternalCacheDir(),file.getName());
			boolean needUpdate = false;
			if(!privateStoreDir.exists()){
				needUpdate = true;
			}else{
				// A cached copy whose length differs from the source is treated as stale and
				// replaced. An equal length counts as up to date, and the contents are not
				// compared.
				if(privateStoreDir.length() != sourceLength){
					Log.i("Share", "The two files' length are not equal.");
					privateStoreDir.delete();
					needUpdate = true;
				}
			}
			if(needUpdate){
				MediaHelper.copyFile(file.getPath(), privateStoreDir.getPath());
			}
			Uri uri = Uri.fromFile(privateStoreDir);
			
			
			share.putExtra(Intent.EXTRA_STREAM, uri);
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
			
			// Adds a save-to-gallery entry that receives the cached copy's path as resultPath.
			// EXTRA_INITIAL_INTENTS lists it in the chooser ahead of the apps that handle
			// ACTION_SEND.
			Intent savetogallery = new Intent(this, SaveToGalleryActivity.class);
			savetogallery.putExtra("resultPath", privateStoreDir.getPath());
			intentList.add(new LabeledIntent(savetogallery, "com.velneria.technologies.general.GrabCut", R.string.title_activity_save_to_gallery, R.drawable.album));
			LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
			Intent openInChooser = Intent.createChooser( share, "Share Photo");
			openInChooser.putExtra( Intent.EXTRA_INITIAL_INTENTS, extraIntents );
			
			startActivity(openInChooser);
		}

	}

	/**
	 * When path does not exist, only a toast is shown. A missing cover file is swallowed, which
	 * leaves thumbData unset, and the message is still sent. The boolean from sendReq decides
	 * which toast appears.
	 */
	public void sendGifToWeixin(String path, String coverPath) {

		WXEmojiObject emoji = new WXEmojiObject();
		emoji.emojiPath = path;
		Toast.makeText(self, path, 5000).show();

		File file = new File(path);
		if (!file.exists()) {
			System.out.println("Gif has not been generated,please try again later");
			Toast.makeText(self, "Gif has not been generated,please try again later", 5000).show();
		} else {
			System.out.println(path);
			System.out.println(coverPath);
			WXMediaMessage msg = new WXMediaMessage(emoji);
			msg.title = "Emoji Title";
			msg.description = "Emoji Description";
			try {
				msg.thumbData = FileUtil.inputStreamToByte(new FileInputStream(coverPath));
			} catch (FileNotFoundException e) {

			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the type followed by the millisecond clock, for example
			// "emoji" plus that number.
			req.transaction = buildTransaction("emoji");
			req.message = msg;
			req.scene = 0;
			boolean result = api.sendReq(req);
			if (result) {
				Toast.makeText(self, "sent", 5000).show();
			} else {
				Toast.makeText(self, "error sent weixin", 5000).show();
			}
		}

	}

	protected void reEdit() {
	}

	/**
	 * Saves first so the result file exists, then returns result code 1 to the caller. The
	 * saveImage call inside finish is then a no-op.
	 */
	public void goHome() {
		saveImage();
		Intent intent = new Intent();
		setResult(1, intent);
		finish();
	}

	public void goBack() {
		finish();
	}

	/**
	 * goBack, goHome and the back key all end here, so the result is saved and the page stopped
	 * before closing. sharePage is null-checked because finish can run before onCreate creates it.
	 */
	public void finish() {
		saveImage();

		if (sharePage != null)
			sharePage.stopView();
		super.finish();
	}

	/**
	 * The back key removes the page's task before finishing. Every key returns false, so the event
	 * is never reported as consumed.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sharePage.removeTask();
			finish();
		}
		return false;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 for request code 1 restarts the page through startPlay(true).
		if (requestCode == 1 && resultCode == 1) {
			sharePage.startPlay(true);
		}

	}

	@Override
	public String getCurTaskKey() {
		return curTaskKey;
	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond clock, and any other type is used as a prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
