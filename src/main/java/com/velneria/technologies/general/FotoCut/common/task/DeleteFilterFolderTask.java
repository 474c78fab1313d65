/*
 * Deletes the seven filter-output subfolders under the directory given as the first parameter.
 * These are the same folder names LoadFilterDrawablesTask reads from. It returns true whatever
 * MediaHelper.deleteFile does.
 */
package com.velneria.technologies.general.FotoCut.common.task;

import android.os.AsyncTask;

import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;

public class DeleteFilterFolderTask   extends AsyncTask<String,Void,Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		String imageDir=params[0];

		MediaHelper.deleteFile(imageDir+File.separator+ "nagetive");
		MediaHelper.deleteFile(imageDir+File.separator+ "remember");
		MediaHelper.deleteFile(imageDir+File.separator+ "relief");
		MediaHelper.deleteFile(imageDir+File.separator+ "bright");
		MediaHelper.deleteFile(imageDir+File.separator+ "dark");
		MediaHelper.deleteFile(imageDir+File.separator+ "fuzzy");
		MediaHelper.deleteFile(imageDir+File.separator+ "sharpen");
		return true;
	}
}
